// Stand-in for com.crashlytics.android.Crashlytics (Fabric, Crashlytics and Answers are not served
// here); written from the app's calls.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting: an uncaught exception is logged, then handed to the handler that was there
 * before. The handler is set once per process.
 */
public class Crashlytics extends Kit {
	private static final String TAG = "Crashlytics";
	private static boolean installed;

	@Override
	protected void onStart(Context context) {
		synchronized (Crashlytics.class) {
			if (installed) {
				return;
			}
			installed = true;
		}
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e(TAG, "crash in thread " + thread.getName(), e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
