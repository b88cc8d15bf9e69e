/*
 * Draws two growing, fading rings around the child with id arc_view, under the layout's children.
 * A repeating animator starts once inflation finishes and sets distance and lineAlpha on every
 * frame, then asks for a redraw. onDraw turns distance into ring bounds measured from arc_view's
 * edges. Short separate tweens move the ring color between the accent and green colors, and the
 * loop stops on detach and restarts on attach.
 */
package com.sec.free.vpn.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.sec.free.vpn.R
import com.sec.free.vpn.util2.CountryFlags

class ArcProgessViewParent @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0
)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    private var paint = Paint()
    private var strokeWidth: Float = 0f
    private var spacing: Float = 0f
    private var arcMargin: Float = 0f

    private val outerBounds: RectF = RectF()
    private val innerBounds: RectF = RectF()
    private var padding: Float = 0f
    var distance: Float = 0.0f

    var lineAlpha: Int = 0

    private var  accentColor: Int =  resources.getColor(R.color.colorAccent)
    private var greenColor : Int = resources.getColor(R.color.colorGreen)
    private var currentColor : Int =
    accentColor

    /**
     * Gap between arc_view's edges and the outer ring at rest; it also feeds the offset of the
     * second ring.
     */
    private val margin = CountryFlags.dpToPx(resources, 10f)

    /**
     * Shared by the loop and the color methods, which change its duration and so the length of one
     * ring cycle.
     */
    var animation: ValueAnimator

    fun animateToGreen()
    {
        // Slows each ring cycle to 2000 ms while the color moves from accent to green over 800 ms.
        animation.duration = 2000
        // Each call starts a new tween, and one still running from an earlier call keeps writing
        // currentColor as well.
        ValueAnimator.ofInt(accentColor, greenColor).apply {
            duration =  800
            addUpdateListener {
                currentColor = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    fun animateToAccent()
    {
        // Brings the cycle back to the 1000 ms that startLoopAnimation sets.
        animation.duration = 1000
        ValueAnimator.ofInt(greenColor, accentColor).apply {
            duration =  800
            addUpdateListener {
                currentColor = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyleAttr, 0)
        readAttributes(typedArray)
        typedArray.recycle()
        initPaint()
        // A layout draws nothing of its own unless told to, so onDraw would never run.
        setWillNotDraw(false)


        // Created here, but it is only set up and started by startLoopAnimation.
        animation = ValueAnimator.ofFloat(0.0f, 1.0f)

    }

    protected fun initPaint() {
        paint = Paint()
        paint.isAntiAlias = true
        paint.strokeWidth =  CountryFlags.dpToPx(resources, 1f)
        paint.style = Paint.Style.STROKE
        paint.strokeCap= Paint.Cap.BUTT
    }

    /**
     * Each cycle moves distance from 0 to -150 and fades lineAlpha from 255 to 0, then restarts,
     * while the view is in a window.
     */
    fun startLoopAnimation() {
        animation.duration = 1000
        animation.repeatMode = ValueAnimator.RESTART
        animation.interpolator = DecelerateInterpolator()
        animation.repeatCount = ValueAnimator.INFINITE

        // Each call adds another listener. Example: at animated value 0.5, distance is -75 and
        // lineAlpha is 127, since 0.5 * 255 = 127.5 is cut down.
        animation.addUpdateListener {
            distance = -(it.animatedValue as Float) * 150.0f
            lineAlpha = ((1-it.animatedValue as Float) * 255).toInt()
            invalidate()
        }
        animation.start()
        // The loop repeats forever: it stops when the view leaves its window, so it no longer
        // holds the view, and starts again if the view comes back.
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!animation.isStarted) animation.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                animation.cancel()
            }
        })
    }

    override fun invalidate() {
        // The paint is rebuilt on every redraw request, so onDraw has to set color and alpha each
        // time, as it does.
        initPaint()
        super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.save()
        // A child with id arc_view must exist while drawing, because its edges anchor both rings.
        val arcView = findViewById<View>(com.magicmotion.vpnman.R.id.arc_view)

        // distance is never positive, so adding it to left and top and subtracting it from right
        // and bottom widens the ring. At distance -150 each edge sits 150 px beyond its resting
        // place.
        outerBounds.set(
            strokeWidth / 2+margin+arcView.left+distance,
            strokeWidth / 2+margin+arcView.top+distance,
            arcView.right-strokeWidth / 2-margin-distance,
            arcView.bottom-strokeWidth / 2-margin-distance
        )

        // Inner bounds are inset outwards by half the stroke width and half the margin
        val ds: Float = (-strokeWidth)/2-margin/2
        // With strokeWidth 10 and margin 30, ds is -20, so this ring lies 20 px outside the first
        // on every side.
        innerBounds.set(
            outerBounds.left+ds,
            outerBounds.top+ds,
            outerBounds.right-ds,
            outerBounds.bottom-ds
        )

        // Both rings take the current color and fade with lineAlpha as they grow.
        paint.color = currentColor
        paint.alpha = lineAlpha
        canvas.drawArc(outerBounds, 0f, 360f, false, paint)
        canvas.drawArc(innerBounds, 0f, 360f, false, paint)

        canvas.restore()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The loop starts here only when the view is inflated from XML, since a view built in code
        // never gets this call.
        startLoopAnimation()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        findViewById<View>(com.magicmotion.vpnman.R.id.arc_view)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    protected fun readAttributes(attributes: TypedArray) {
        // The defaults are in pixels.
        strokeWidth = attributes.getDimension(R.styleable.ArcProgress_arc_thickness, 10f)
        spacing = attributes.getDimension(R.styleable.ArcProgress_arc_segmentLength, 4f)
        arcMargin = attributes.getDimension(R.styleable.ArcProgress_arc_gapLength, 10f)
    }

    companion object {
        private val BLUR_STYLE = BlurMaskFilter.Blur.SOLID
    }
}
