// Stand-in for com.google.firebase.perf.metrics.Trace: the only served firebase-perf needs
// firebase-common 22 and okhttp 4, which clash with the served firebase-config 21.5.0 and okhttp
// 3.14.9. Written from the app's calls.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Times the span from start to stop and keeps its attributes; both are logged. */
public class Trace {
	private static final String TAG = "FirebasePerformance";
	private final String name;
	private final Map<String, String> attributes = new HashMap<>();
	private long startMs = -1;

	public Trace(String name) {
		this.name = name;
	}

	public void start() {
		startMs = SystemClock.elapsedRealtime();
		Log.i(TAG, "start " + name);
	}

	/** Logs the duration and attributes; does nothing for a trace that was not started. */
	public void stop() {
		if (startMs < 0) {
			return;
		}
		Log.i(TAG, "stop " + name + " " + (SystemClock.elapsedRealtime() - startMs) + " ms " + getAttributes());
		startMs = -1;
	}

	public synchronized void putAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public synchronized Map<String, String> getAttributes() {
		return new HashMap<>(attributes);
	}
}
