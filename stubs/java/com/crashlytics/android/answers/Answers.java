// Stand-in for com.crashlytics.android.answers.Answers (Fabric, Crashlytics and Answers are not
// served here); written from the app's calls.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/** Event analytics: each custom event goes to android.util.Log with its name and attributes. */
public class Answers extends Kit {
	private static final String TAG = "Answers";

	/** The Answers kit given to Fabric.with. */
	public static Answers getInstance() {
		return Fabric.getKit(Answers.class);
	}

	public void logCustom(CustomEvent event) {
		Log.i(TAG, event.toString());
	}
}
