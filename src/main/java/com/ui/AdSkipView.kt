/*
 * Shows a countdown before an ad can be skipped. startCountdown shows the whole seconds left on
 * each tick and makes clicks do nothing. When it finishes, it sets canSkip, shows the skip text,
 * installs the listener stored earlier and runs the optional callback.
 */
package com.ui

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView
import com.lanvarix.R

class AdSkipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {
    private var clickListener: OnClickListener? = null

    companion object {
        private const val defaultDurationMs = 4100L
    }

    init {
        // This makes the view clickable, but clicks do nothing.
        setOnClickListener { }
    }

    /**
     * Stored only; it is installed when a countdown finishes, so it must be set before then.
     */
    fun setEnableClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    var canSkip = false
    private var timer: CountDownTimer? = null

    fun cancelTimer() {
        timer?.cancel()
    }

    @JvmOverloads
    fun startCountdown(
        durationMs: Long = defaultDurationMs,
        intervalMs: Long = 1000L,
        onFinished: (() -> Unit)? = null
    ) {
        timer = object : CountDownTimer(durationMs, intervalMs) {
            override fun onFinish() {
                canSkip = true
                text = resources.getString(R.string.skip_ads)
                setOnClickListener(clickListener)
                onFinished?.invoke()
            }

            override fun onTick(millisUntilFinished: Long) {
                // With the default 4100 ms, the ticks show 4, 3, 2 and 1, and the last 100 ms are
                // shorter than a tick, so onFinish follows.
                text = resources.getString(R.string.skip_ads_format, millisUntilFinished / 1000)
            }
        }.also { it.start() }
        // This takes out any listener an earlier countdown installed.
        setOnClickListener(null)
    }
}
