// Stand-in for com.baron.MPSharedPreferences.MPPreferenceManager (the MPSharedPreferences library is
// not served here); written from the app's calls.
package com.baron.MPSharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out the Android SharedPreferences of the context given to init. The
 * authority names the content provider the library shares preferences through across processes;
 * here every read and write stays in this process, so it is not used.
 */
public final class MPPreferenceManager {
	private static volatile Context sContext;

	private MPPreferenceManager() {
	}

	/** Sets the context whose preferences are used; must come before getSharedPreferences. */
	public static void init(Context context, String authority) {
		sContext = context.getApplicationContext();
	}

	public static SharedPreferences getSharedPreferences(String name, int mode) {
		Context context = sContext;
		if (context == null) {
			throw new IllegalStateException("MPPreferenceManager.init(context, authority) not called");
		}
		return context.getSharedPreferences(name, mode);
	}
}
