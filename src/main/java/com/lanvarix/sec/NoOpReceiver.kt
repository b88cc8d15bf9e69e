/*
 * Broadcast receiver whose onReceive body is empty, so any delivered intent is simply dropped.
 */
package com.lanvarix.sec

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receiver that ignores every broadcast. */
class NoOpReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }
}
