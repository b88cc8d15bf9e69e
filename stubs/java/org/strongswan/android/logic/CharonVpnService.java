// Stand-in for strongSwan's org.strongswan.android.logic.CharonVpnService (the strongSwan Android
// library is not served here; a real tunnel needs a device). Written from the app's calls.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The started service the app wakes with an action at launch. The tunnel itself is not built here:
 * VpnStateService carries the connection states.
 */
public class CharonVpnService extends Service {
	private static final String TAG = "CharonVpnService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "start " + (intent != null ? intent.getAction() : null));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
