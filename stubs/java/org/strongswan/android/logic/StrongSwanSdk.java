// Stand-in for the strongSwan SDK entry point org.strongswan.android.logic.StrongSwanSdk (the
// strongSwan Android library is not served here); written from the app's calls.
package org.strongswan.android.logic;

import android.content.Context;
import android.util.Log;

/** Set up once by the application before the VPN services are used. */
public final class StrongSwanSdk {
	private StrongSwanSdk() {
	}

	public static void init(Context context) {
		Log.i("StrongSwanSdk", "init " + context.getPackageName());
	}
}
