// Stand-in for strongSwan's org.strongswan.android.logic.VpnStateService (the strongSwan Android
// library is not served here; a real tunnel needs a device). Written from the app's calls.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.strongswan.android.data.VpnProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Bound service holding the VPN state. connect takes the profile bundle and goes CONNECTING, then
 * CONNECTED; disconnect goes DISCONNECTING, then DISABLED. Listeners are told of each step on the
 * main looper, one message per step, so each sees the state of its step.
 */
public class VpnStateService extends Service {
	private static final String TAG = "VpnStateService";
	/** Time between one step of connecting or disconnecting and the next. */
	static final long STEP_DELAY_MS = 300;

	public enum State {
		DISABLED,
		CONNECTING,
		CONNECTED,
		DISCONNECTING,
		FEATCH_CONFIG,
	}

	public enum ErrorState {
		NO_ERROR,
		AUTH_FAILED,
		PEER_AUTH_FAILED,
		LOOKUP_FAILED,
		UNREACHABLE,
		GENERIC_ERROR,
	}

	public interface VpnStateListener {
		void stateChanged();
	}

	public class LocalBinder extends Binder {
		public VpnStateService getService() {
			return VpnStateService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private final HashSet<VpnStateListener> mListeners = new HashSet<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile State mState = State.DISABLED;
	private volatile ErrorState mError = ErrorState.NO_ERROR;
	private volatile VpnProfile mProfile;
	private volatile Bundle mProfileInfo;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void registerListener(VpnStateListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	public void unregisterListener(VpnStateListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public State getState() {
		return mState;
	}

	public ErrorState getErrorState() {
		return mError;
	}

	/** The profile of the last connect, or null before the first. */
	public VpnProfile getProfile() {
		return mProfile;
	}

	/** The bundle of the last connect that had one, or null before the first. */
	public Bundle getProfileInfo() {
		return mProfileInfo;
	}

	/**
	 * Connects with the profile in profileInfo (keys _uuid, name, username, password, gateway,
	 * remote_id, and dis_allow_apps for the packages kept out of the tunnel); null connects again
	 * with the current profile, and does nothing if there is none. A profile without a gateway
	 * stops at CONNECTING with LOOKUP_FAILED until disconnect.
	 */
	public void connect(Bundle profileInfo) {
		if (profileInfo != null) {
			mProfileInfo = profileInfo;
			mProfile = profileFrom(profileInfo);
		}
		final VpnProfile profile = mProfile;
		if (profile == null) {
			return;
		}
		Log.i(TAG, "connect " + profile.getName() + " " + profile.getGateway()
				+ " disallowed: " + mProfileInfo.getStringArrayList("dis_allow_apps"));
		mHandler.removeCallbacksAndMessages(null);
		mError = ErrorState.NO_ERROR;
		setState(State.CONNECTING);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(profile.getGateway())) {
					setError(ErrorState.LOOKUP_FAILED);
				} else {
					setState(State.CONNECTED);
				}
			}
		}, STEP_DELAY_MS);
	}

	/** Does nothing when already DISABLED or DISCONNECTING; the error state stays as it was. */
	public void disconnect() {
		if (mState == State.DISABLED || mState == State.DISCONNECTING) {
			return;
		}
		Log.i(TAG, "disconnect");
		mHandler.removeCallbacksAndMessages(null);
		setState(State.DISCONNECTING);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setState(State.DISABLED);
			}
		}, STEP_DELAY_MS);
	}

	private static VpnProfile profileFrom(Bundle info) {
		VpnProfile profile = new VpnProfile();
		String uuid = info.getString("_uuid");
		if (uuid != null) {
			profile.setUUID(UUID.fromString(uuid));
		}
		profile.setName(info.getString("name"));
		profile.setUsername(info.getString("username"));
		profile.setPassword(info.getString("password"));
		profile.setGateway(info.getString("gateway"));
		profile.setRemoteId(info.getString("remote_id"));
		return profile;
	}

	private void setState(State state) {
		mState = state;
		Log.i(TAG, "state " + state);
		notifyListeners();
	}

	private void setError(ErrorState error) {
		mError = error;
		Log.i(TAG, "error " + error);
		notifyListeners();
	}

	/** Posts the notice, so it runs on the main looper after the messages already queued. */
	private void notifyListeners() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<VpnStateListener> listeners;
				synchronized (mListeners) {
					listeners = new ArrayList<>(mListeners);
				}
				for (VpnStateListener listener : listeners) {
					listener.stateChanged();
				}
			}
		});
	}
}
