/*
 * Implements both listener interfaces with empty bodies, so a subclass overrides only the events
 * it needs, and one instance can be registered for both general and interstitial events.
 */
package tormetec;

public class CallbackAdapter implements AdCallbacks.AdverCallback, AdCallbacks.InterstitialCallback {

    @Override
    public void onAdLoadedDetail(String adKey, String detail) {

    }

    @Override
    public void onAdClick(String adKey) {

    }

    @Override
    public void onInterstitialLoaded(String adKey) {

    }

    @Override
    public void onInterstitialShown(String adKey) {

    }

    @Override
    public void onInterstitialClosed(String adKey) {

    }

    @Override
    public void onSuccess(String adKey) {

    }
}
