package com.lanvarix.sec

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives screen on/off and USER_PRESENT (unlock) broadcasts without acting on them. */
class ScreenStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only these three actions are matched, and only to be ignored. Any other action also does
        // nothing.
        when (intent.action) {
            Intent.ACTION_SCREEN_ON,
            Intent.ACTION_SCREEN_OFF,
            Intent.ACTION_USER_PRESENT -> {
                // Nothing is done for these broadcasts.
            }
        }
    }
}
