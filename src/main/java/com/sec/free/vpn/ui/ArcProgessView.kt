/*
 * Draws a dashed circular ring with a second dashed arc in the progress color laid over it, and
 * keeps both moving. After inflation, one infinite loop spins the whole view through 360 degrees
 * every 10 seconds and invalidates it on each frame. A second loop stretches the dashes and
 * shrinks the gaps, and onDraw reads those animated lengths on each redraw. The sweep methods move
 * progressAngle between 0 and 360, and the connecting pulse fades alpha until the connecting flag
 * is cleared. An attach listener cancels the loops on detach and restarts them on attach.
 */
package com.sec.free.vpn.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.sec.free.vpn.R
import com.sec.free.vpn.util2.CountryFlags
import app.ads.request.PackageVerifier

class ArcProgessView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Extra margin of 10dp, in pixels, kept between the view edge and the ring on top of half the
     * stroke width.
     */
    private val inset: Float
    private var strokeWidth = 0f
    private var dashLength = 0f
    private var gapLength = 0f
    /**
     * These are nullable and reassigned by initPaints, which runs on every invalidate, so the
     * paint objects are rebuilt on each animation frame.
     */
    private var arcPaint: Paint? = Paint()
    private var progressPaint: Paint? = Paint()
    private var borderPaint: Paint? = Paint()
    private val arcBounds = RectF()
    private val innerBounds = RectF()
    private var arcColor = 0
    private var progressColor = 0
    private var animatedDashLength = 0f
    private var animatedGapLength = 0f
    /**
     * Sweep of the progress arc in degrees, from 0 to 360; at 0, onDraw skips the arc entirely.
     */
    private var progressAngle = 0f
    /**
     * Set while the alpha pulse should keep running. The pulse checks it at each repeat, and the
     * attach listener checks it when restarting.
     */
    private var connecting = false
    var connectingAnimation: ValueAnimator? = null
    var animation: ValueAnimator
    var distance: Float = 0f

    init {
        PackageVerifier.verify(context)
        arcColor = getResources().getColor(R.color.colorAccent)
        progressColor = getResources().getColor(R.color.colorGreen)
        this.inset = CountryFlags.dpToPx(getResources(), 10f)

        val typedArray = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.ArcProgress,
            defStyleAttr, 0
        )
        readAttributes(typedArray)
        typedArray.recycle()

        initPaints()
        animation = ValueAnimator.ofFloat(0f, 360f)
    }

    public override fun invalidate() {
        // Rebuilding the paints resets their path effects to the base dash and gap, but onDraw
        // replaces them with the animated lengths before drawing.
        initPaints()
        super.invalidate()
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        arcPaint!!.setPathEffect(
            DashPathEffect(
                floatArrayOf(animatedDashLength, animatedGapLength),
                1f
            )
        )
        arcPaint!!.setColor(arcColor)
        // A start angle of 0 with a 360-degree sweep draws the full ring. The progress arc uses
        // the same bounds and dash pattern, so its dashes line up with the ring's.
        canvas.drawArc(arcBounds, 0f, 360f, false, arcPaint!!)

        if (progressAngle > 0) {
            progressPaint!!.setPathEffect(
                DashPathEffect(
                    floatArrayOf(animatedDashLength, animatedGapLength),
                    1f
                )
            )
            progressPaint!!.setColor(progressColor)
            // The sweep starts at 0 degrees, which is 3 o'clock before the view's rotation, and
            // grows clockwise by progressAngle.
            canvas.drawArc(arcBounds, 0f, 0f + progressAngle, false, progressPaint!!)
        }
    }

    protected override fun onFinishInflate() {
        super.onFinishInflate()
        startAnimations()
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The arc path runs through the middle of the stroke, so each side moves in by half the
        // stroke plus inset to keep the stroke inside the view. For example, a width of 200 px, a
        // 4 px stroke and a 30 px inset give left 32 and right 168.
        arcBounds.set(
            strokeWidth / 2f + inset, strokeWidth / 2f + inset,
            MeasureSpec.getSize(widthMeasureSpec) - strokeWidth / 2f - inset,
            MeasureSpec.getSize(heightMeasureSpec) - strokeWidth / 2f - inset
        )
        // offset is negative, so innerBounds lies outside arcBounds: with the numbers above,
        // offset is -17 and innerBounds runs from 15 to 185.
        val offset = -strokeWidth / 2f - inset / 2f
        innerBounds.set(
            arcBounds.left + offset, arcBounds.top + offset,
            arcBounds.right - offset, arcBounds.bottom - offset
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    fun startAnimations() {
        this.animation.setDuration(10000)
        this.animation.setRepeatMode(ValueAnimator.RESTART)
        this.animation.setInterpolator(LinearInterpolator())
        this.animation.setRepeatCount(ValueAnimator.INFINITE)
        // The rotation loop is the only one that calls invalidate, so its frames also redraw the
        // dash changes made by the dash loop.
        this.animation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                this@ArcProgessView.distance = animator!!.getAnimatedValue() as Float
                // This rotates the whole view around its pivot, not just the drawing, so the
                // dashes appear to travel around the ring.
                this@ArcProgessView.rotation = this@ArcProgessView.distance
                this@ArcProgessView.invalidate()
            }
        })
        this.animation.start()

        // Each 5-second pass moves the factor from 1 to 4 and then back. With the 4 and 10 px
        // defaults, factor 1 gives a dash of 4 and a gap of 40, and factor 4 gives a dash of 16
        // and a gap of 10.
        val dashAnimator = ValueAnimator.ofFloat(1f, 4f)
        dashAnimator.setDuration(5_000)
        dashAnimator.setRepeatMode(ValueAnimator.REVERSE)
        dashAnimator.setInterpolator(LinearInterpolator())
        dashAnimator.setRepeatCount(ValueAnimator.INFINITE)
        dashAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                val value = (animation!!.getAnimatedValue() as Float)
                animatedDashLength = dashLength * value
                animatedGapLength = gapLength * (5f - value)
            }
        })
        dashAnimator.start()
        // Both loops, and a connecting pulse, repeat forever: they stop when the view leaves its
        // window, so they no longer hold the view, and start again if the view comes back.
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The isStarted check stops an attach that follows inflation, while the loops
                // still run, from restarting them.
                if (!animation.isStarted) {
                    animation.start()
                    dashAnimator.start()
                    if (connecting) connectingAnimation?.start()
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                animation.cancel()
                dashAnimator.cancel()
                connectingAnimation?.cancel()
            }
        })
    }

    /**
     * Clearing connecting lets a running pulse cancel itself at its next repeat. The sweep then
     * animates progressAngle from 0 to 360 over 1.2 seconds, easing in and out.
     */
    fun startProgressSweep() {
        this.connecting = false
        this.rotation = 90f

        val progressAnimator = ValueAnimator.ofFloat(0f, 360f)
        progressAnimator.setInterpolator(AccelerateDecelerateInterpolator())
        progressAnimator.setDuration(1_200)
        progressAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                this@ArcProgessView.progressAngle =
                    animation!!.getAnimatedValue() as Float
                this@ArcProgessView.invalidate()
            }
        })
        progressAnimator.start()
    }

    fun startConnectingAnimation() {
        this.connecting = true

        // Alpha goes from 1 to 0.3 and back to 1 in each 1.8-second cycle.
        connectingAnimation = ValueAnimator.ofFloat(1f, 0.3f, 1f)
        connectingAnimation?.setDuration(1_800)
        connectingAnimation?.setRepeatMode(ValueAnimator.RESTART)
        connectingAnimation?.setRepeatCount(ValueAnimator.INFINITE)
        connectingAnimation?.setInterpolator(LinearInterpolator())
        connectingAnimation?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                this@ArcProgessView.setAlpha(animation!!.getAnimatedValue() as Float)
            }
        })
        connectingAnimation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
                // Stopping only at a repeat ends the pulse on a cycle boundary, where alpha is
                // back near 1, instead of leaving the view faded in mid-cycle.
                if (!this@ArcProgessView.connecting) {
                    animation?.cancel()
                }
            }
        })
        connectingAnimation?.start()
    }

    fun stopConnectingAnimation() {
        // While connecting, this only clears the flag, and the pulse ends at its next repeat.
        // Otherwise the progress arc is swept back from 360 to 0 over 1.2 seconds with the default
        // interpolator.
        if (connecting) {
            this.connecting = false
            return
        } else {
            val progressAnimator = ValueAnimator.ofFloat(360f, 0f)
            progressAnimator.setDuration(1_200)
            progressAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    this@ArcProgessView.progressAngle =
                        animation!!.getAnimatedValue() as Float
                    this@ArcProgessView.invalidate()
                }
            })
            progressAnimator.start()
        }
    }

    protected fun initPaints() {
        arcPaint = Paint()
        arcPaint!!.setAntiAlias(true)
        // Paint strokes are 2 px thinner than strokeWidth, while onMeasure still uses the full
        // strokeWidth for the bounds: the default 4 px gives a 2 px stroke.
        arcPaint!!.setStrokeWidth(strokeWidth - 2)
        arcPaint!!.setStyle(Paint.Style.STROKE)
        arcPaint!!.setStrokeCap(Paint.Cap.BUTT)
        arcPaint!!.setPathEffect(DashPathEffect(floatArrayOf(dashLength, gapLength), 1f))

        progressPaint = Paint()
        progressPaint!!.setAntiAlias(true)
        progressPaint!!.setStrokeWidth(strokeWidth - 2)
        progressPaint!!.setStyle(Paint.Style.STROKE)
        progressPaint!!.setStrokeCap(Paint.Cap.BUTT)
        progressPaint!!.setPathEffect(DashPathEffect(floatArrayOf(dashLength, gapLength), 1f))

        borderPaint = Paint()
        borderPaint!!.setAntiAlias(true)
        borderPaint!!.setStrokeWidth(CountryFlags.dpToPx(getResources(), 1f))
        borderPaint!!.setStyle(Paint.Style.STROKE)
        borderPaint!!.setStrokeCap(Paint.Cap.BUTT)
    }

    protected fun readAttributes(attrs: TypedArray) {
        // Defaults are in pixels (4, 4, 10) when attributes are absent.
        strokeWidth = attrs.getDimension(R.styleable.ArcProgress_arc_thickness, 4f)
        dashLength = attrs.getDimension(R.styleable.ArcProgress_arc_segmentLength, 4f)
        gapLength = attrs.getDimension(R.styleable.ArcProgress_arc_gapLength, 10f)
    }

    companion object {
        private val blurStyle = BlurMaskFilter.Blur.SOLID // 指定模糊类型
    }
}
