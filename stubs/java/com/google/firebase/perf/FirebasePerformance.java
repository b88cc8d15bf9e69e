// Stand-in for com.google.firebase.perf.FirebasePerformance: the only served firebase-perf needs
// firebase-common 22 and okhttp 4, which clash with the served firebase-config 21.5.0 and okhttp
// 3.14.9. Written from the app's calls.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/** Makes named traces; each one logs itself with android.util.Log. */
public class FirebasePerformance {
	private static final FirebasePerformance instance = new FirebasePerformance();

	public static FirebasePerformance getInstance() {
		return instance;
	}

	public Trace newTrace(String name) {
		return new Trace(name);
	}
}
