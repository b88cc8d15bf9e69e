// Stand-in for io.fabric.sdk.android.Fabric (Fabric, Crashlytics and Answers are not served here);
// written from the app's calls.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Starts the kits given to with and hands them out by class. */
public class Fabric {
	private static volatile Fabric singleton;
	private final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();

	/** Starts each kit with the application context; a later call replaces the earlier kits. */
	public static Fabric with(Context context, Kit... kits) {
		Fabric fabric = new Fabric();
		for (Kit kit : kits) {
			kit.onStart(context.getApplicationContext());
			fabric.kits.put(kit.getClass(), kit);
		}
		singleton = fabric;
		return fabric;
	}

	/** The kit of that class given to with, or null if none was; throws before with. */
	public static <T extends Kit> T getKit(Class<T> kitClass) {
		Fabric fabric = singleton;
		if (fabric == null) {
			throw new IllegalStateException("Must Initialize Fabric before using singleton()");
		}
		return kitClass.cast(fabric.kits.get(kitClass));
	}
}
