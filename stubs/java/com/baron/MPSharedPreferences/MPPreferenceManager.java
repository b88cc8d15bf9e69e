// Stand-in for com.baron.MPSharedPreferences.MPPreferenceManager (the MPSharedPreferences library is
// not served here); written from the app's calls, under the shortened names the app uses.
package com.baron.MPSharedPreferences;

import android.content.Context;

/**
 * Hands out preferences backed by the Android SharedPreferences of the context given to a. The
 * authority names the content provider the library shares preferences through across processes;
 * here every read and write stays in this process, so it is not used.
 */
public final class MPPreferenceManager {
	private static volatile Context sContext;

	private MPPreferenceManager() {
	}

	/** Sets the context whose preferences are used; must come before getSharedPreferences. */
	public static void a(Context context, String authority) {
		sContext = context.getApplicationContext();
	}

	public static g_2 getSharedPreferences(String name, int mode) {
		Context context = sContext;
		if (context == null) {
			throw new IllegalStateException("MPPreferenceManager.a(context, authority) not called");
		}
		return new g_2(context.getSharedPreferences(name, mode));
	}
}
