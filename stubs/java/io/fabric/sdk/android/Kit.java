// Stand-in for io.fabric.sdk.android.Kit (Fabric, Crashlytics and Answers are not served here);
// written from the app's calls.
package io.fabric.sdk.android;

import android.content.Context;

/** A part of Fabric, started by Fabric.with. */
public abstract class Kit {
	/** Called once by Fabric.with with the application context; does nothing unless overridden. */
	protected void onStart(Context context) {
	}
}
