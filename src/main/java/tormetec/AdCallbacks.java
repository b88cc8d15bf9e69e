/*
 * Acts as the public entry point for listeners: each static method ignores null and forwards to
 * the shared CallbackDispatcher, which stores listeners weakly. It also declares the two listener
 * interfaces that dispatcher calls, and the TAG used in the dispatcher's log lines.
 */
package tormetec;

import ad.loader.CallbackDispatcher;

public class AdCallbacks {

    public static final String TAG = "ultra_adsdk";

    /**
     * Because the dispatcher holds only a weak reference, the caller must keep adverCallback
     * reachable for as long as it should receive events.
     */
    public static void addAdverCallback(AdverCallback adverCallback) {
        if (adverCallback != null) CallbackDispatcher.getInstance().addAdverCallback(adverCallback);
    }

    public static void removeAdverCallback(AdCallbacks.AdverCallback adverCallback) {
        if (adverCallback != null)
            CallbackDispatcher.getInstance().removeAdverCallback(adverCallback);
    }

    public static void addInterstitialCallback(InterstitialCallback interstitialCallback) {
        if (interstitialCallback != null)
            CallbackDispatcher.getInstance().addInterstitialCallback(interstitialCallback);
    }

    public static void removeInterstitialCallback(InterstitialCallback interstitialCallback) {
        if (interstitialCallback != null)
            CallbackDispatcher.getInstance().removeInterstitialCallback(interstitialCallback);
    }

    /**
     * Methods run on whichever thread calls the dispatcher's notify method, while that
     * dispatcher's lock is held.
     */
    public interface InterstitialCallback {
        void onInterstitialLoaded(String adKey);

        void onInterstitialShown(String adKey);

        void onInterstitialClosed(String adKey);
    }

    /**
     * onSuccess comes from notifyAdLoaded, onAdLoadedDetail from notifyAdLoadedDetail and
     * onAdClick from notifyAdClick.
     */
    public interface AdverCallback {

        void onAdLoadedDetail(String adKey, String msg);

        void onAdClick(String adKey);

        void onSuccess(String adKey);
    }
}
