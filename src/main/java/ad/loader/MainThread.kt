/*
 * Lazily created singleton that posts Runnables to a Handler on the main Looper, so they run on
 * the UI thread in posting order, with delayed ones running after their delay.
 */
package ad.loader

import android.os.Handler
import android.os.Looper

/**
 * Main Thread
 */

class MainThread {

    var handler: Handler? = null

    init {
        handler = Handler(Looper.getMainLooper())
    }

    fun post(run: Runnable) {
        handler!!.post(run)
    }

    fun postDelayed(run: Runnable, delay: Long) {
        handler!!.postDelayed(run, delay)
    }


    companion object {
        private var instance: MainThread? = null
        @Synchronized
        fun getInstance(): MainThread {
            if (instance == null) {
                instance = MainThread()
            }
            return instance!!
        }
    }

}
