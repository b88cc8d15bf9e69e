package com.sec.free.vpn.activity.result

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Counts the connected time shown on the result page. The first start() fixes the start time;
 * a later start() (a recreated view) resumes ticking from that same time.
 */
class ResultViewModel : ViewModel() {

    /** Milliseconds since the first start(), posted once a second while counting. */
    val duration = MutableLiveData<Long>()

    private val handler = Handler(Looper.getMainLooper())
    private var startTime = -1L

    private val tick = object : Runnable {
        override fun run() {
            duration.postValue(SystemClock.elapsedRealtime() - startTime)
            handler.postDelayed(this, 1000)
        }
    }

    fun start() {
        if (startTime < 0) {
            startTime = SystemClock.elapsedRealtime()
        }
        handler.removeCallbacks(tick)
        tick.run()
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    override fun onCleared() {
        stop()
    }
}
