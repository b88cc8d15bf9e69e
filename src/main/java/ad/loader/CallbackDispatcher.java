/*
 * Fans ad events out to registered listeners held in two copy-on-write lists of weak references:
 * one for general ad events and one for interstitial events. The add methods first drop cleared
 * references and then append the listener only if that same instance is not already present. Each
 * notify method walks a snapshot of its list and calls the matching method on each listener that
 * is still reachable. Every method synchronizes on the single shared instance, so listeners run on
 * the notifying thread while that lock is held.
 */
package ad.loader;

import app.log.Logger;
import tormetec.AdCallbacks.AdverCallback;
import tormetec.AdCallbacks.InterstitialCallback;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static tormetec.AdCallbacks.TAG;

public class CallbackDispatcher {
    /**
     * Weak references mean the dispatcher does not keep a listener alive, so the registering code
     * must hold its own strong reference or events stop arriving without notice. Copy-on-write
     * iterators work on a snapshot, which lets the loops below remove entries mid-walk without a
     * ConcurrentModificationException.
     */
    private List<WeakReference<AdverCallback>> adverCallbacks = new CopyOnWriteArrayList<>();
    private List<WeakReference<InterstitialCallback>> interstitialCallbacks = new CopyOnWriteArrayList<>();

    public static CallbackDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Removes cleared entries on the way and stops at the first entry that holds this callback.
     */
    public void removeAdverCallback(AdverCallback adverCallback) {
        synchronized (this) {
            Iterator<WeakReference<AdverCallback>> iterator = this.adverCallbacks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                WeakReference<AdverCallback> weakReference = iterator.next();
                if (weakReference != null) {
                    AdverCallback reference = weakReference.get();
                    if (reference == null || reference == adverCallback) {
                        // WeakReference does not override equals, so remove(Object) deletes
                        // exactly this entry even if another entry refers to the same listener.
                        this.adverCallbacks.remove(weakReference);
                        if (reference != null) {
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Cleared entries are skipped but not removed here. Because synchronized is reentrant and the
     * list is copy-on-write, a listener may add or remove callbacks from inside
     * onInterstitialClosed; the change takes effect on the next notification, not the current
     * pass.
     */
    public void notifyInterstitialClosed(String adKey) {
        synchronized (this) {
            if (this.interstitialCallbacks != null) {
                Iterator<WeakReference<InterstitialCallback>> iterator = this.interstitialCallbacks.iterator();
                while (iterator.hasNext()) {
                    WeakReference<InterstitialCallback> weakReference = iterator.next();
                    if (weakReference != null) {
                        InterstitialCallback interstitialCallback = weakReference.get();
                        // This log line also runs for an entry whose listener has been cleared, in
                        // which case it prints null.
                        Logger.debug(TAG, "onInterstitalAdClosed adverCallback = " + interstitialCallback);
                        Logger.debug(TAG, "onInterstitalAdClosed mAdInterstitalCallbacks size is " + this.interstitialCallbacks.size());
                        if (interstitialCallback != null) {
                            interstitialCallback.onInterstitialClosed(adKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as notifyInterstitialClosed, calling onInterstitialLoaded on each live listener.
     */
    public void notifyInterstitialLoaded(String adKey) {
        synchronized (this) {
            if (this.interstitialCallbacks != null) {
                Iterator<WeakReference<InterstitialCallback>> iterator = this.interstitialCallbacks.iterator();
                while (iterator.hasNext()) {
                    WeakReference<InterstitialCallback> weakReference = iterator.next();
                    if (weakReference != null) {
                        InterstitialCallback interstitialCallback = weakReference.get();
                        Logger.debug(TAG, "onInterstitalAdLoaded mAdInterstitalCallbacks size is " + this.interstitialCallbacks.size());
                        if (interstitialCallback != null) {
                            interstitialCallback.onInterstitialLoaded(adKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk again, calling onInterstitialShown.
     */
    public void notifyInterstitialShown(String adKey) {
        synchronized (this) {
            if (this.interstitialCallbacks != null) {
                Iterator<WeakReference<InterstitialCallback>> iterator = this.interstitialCallbacks.iterator();
                while (iterator.hasNext()) {
                    WeakReference<InterstitialCallback> weakReference = iterator.next();
                    if (weakReference != null) {
                        InterstitialCallback interstitialCallback = weakReference.get();
                        Logger.debug(TAG, "onInterstitalAdShowed mAdInterstitalCallbacks size is " + this.interstitialCallbacks.size());
                        if (interstitialCallback != null) {
                            interstitialCallback.onInterstitialShown(adKey);
                        }
                    }
                }
            }
        }
    }

    private CallbackDispatcher() {
    }

    /**
     * Runs two passes: the first prunes cleared references and the second checks identity with ==.
     * For example, with [A, cleared], adding A removes the cleared entry, finds A and adds
     * nothing; adding B afterwards gives [A, B]. New listeners go to the end, so notification
     * order follows registration order.
     */
    public void addAdverCallback(AdverCallback adverCallback) {
        synchronized (this) {
            for (WeakReference<AdverCallback> weakReference : this.adverCallbacks) {
                if (weakReference != null && weakReference.get() == null) {
                    this.adverCallbacks.remove(weakReference);
                }
            }
            boolean contains = false;
            for (WeakReference<AdverCallback> adverCallbackWeakReference : this.adverCallbacks) {
                if (adverCallbackWeakReference != null) {
                    AdverCallback callback = adverCallbackWeakReference.get();
                    if (callback != null && callback == adverCallback) {
                        contains = true;
                        break;
                    }
                }
            }
            if (!contains) {
                // A raw WeakReference is built here, so the compiler does not check its element
                // type.
                this.adverCallbacks.add(new WeakReference(adverCallback));
            }
        }
    }

    /**
     * Unlike removeAdverCallback, this leaves cleared entries in place and deletes only the first
     * entry whose live referent is the same instance; a listener that was never added leaves the
     * list unchanged.
     */
    public void removeInterstitialCallback(InterstitialCallback interstitialCallback) {
        synchronized (this) {
            Iterator<WeakReference<InterstitialCallback>> iterator = this.interstitialCallbacks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                WeakReference<InterstitialCallback> weakReference = iterator.next();
                if (weakReference != null) {
                    InterstitialCallback reference = weakReference.get();
                    if (reference != null && reference == interstitialCallback) {
                        this.interstitialCallbacks.remove(weakReference);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors addAdverCallback: prune cleared entries, check by identity, then append only when
     * the instance is absent.
     */
    public void addInterstitialCallback(InterstitialCallback interstitialCallback) {
        synchronized (this) {
            for (WeakReference<InterstitialCallback> interstitialCallbackWeakReference : this.interstitialCallbacks) {
                if (interstitialCallbackWeakReference != null && interstitialCallbackWeakReference.get() == null) {
                    this.interstitialCallbacks.remove(interstitialCallbackWeakReference);
                }
            }
            boolean contains = false;
            for (WeakReference<InterstitialCallback> interstitialCallbackWeakReference : this.interstitialCallbacks) {
                if (interstitialCallbackWeakReference != null) {
                    InterstitialCallback callback = interstitialCallbackWeakReference.get();
                    if (callback != null && callback == interstitialCallback) {
                        contains = true;
                        break;
                    }
                }
            }
            if (!contains) {
                this.interstitialCallbacks.add(new WeakReference(interstitialCallback));
            }
        }
    }

    /**
     * Calls onAdClick on each live general listener.
     */
    public void notifyAdClick(String adKey) {
        synchronized (this) {
            if (this.adverCallbacks != null) {
                Iterator<WeakReference<AdverCallback>> iterator = this.adverCallbacks.iterator();
                while (iterator.hasNext()) {
                    WeakReference<AdverCallback> weakReference = iterator.next();
                    if (weakReference != null) {
                        AdverCallback adverCallback = weakReference.get();
                        Logger.debug(TAG, "onAdverClick mAdverCallbacks size is " + this.adverCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onAdClick(adKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Signals a load through onSuccess, not through onAdLoadedDetail.
     */
    public void notifyAdLoaded(String adKey) {
        synchronized (this) {
            if (this.adverCallbacks != null) {
                Iterator<WeakReference<AdverCallback>> iterator = this.adverCallbacks.iterator();
                while (iterator.hasNext()) {
                    WeakReference<AdverCallback> weakReference = iterator.next();
                    if (weakReference != null) {
                        AdverCallback adverCallback = weakReference.get();
                        Logger.debug(TAG, "onAdLoaded mAdverCallbacks size is " + this.adverCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onSuccess(adKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes msg through unchanged to onAdLoadedDetail. It logs the same text as notifyAdLoaded,
     * so the log alone does not show which of the two ran.
     */
    public void notifyAdLoadedDetail(String adKey, String msg) {
        synchronized (this) {
            if (this.adverCallbacks != null) {
                Iterator<WeakReference<AdverCallback>> iterator = this.adverCallbacks.iterator();
                while (iterator.hasNext()) {
                    WeakReference<AdverCallback> weakReference = iterator.next();
                    if (weakReference != null) {
                        AdverCallback adverCallback = weakReference.get();
                        Logger.debug(TAG, "onAdLoaded mAdverCallbacks size is " + this.adverCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onAdLoadedDetail(adKey, msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialisation
     * ensures INSTANCE is created once even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static CallbackDispatcher INSTANCE = new CallbackDispatcher();

        private SingletonHolder() {
        }
    }
}
