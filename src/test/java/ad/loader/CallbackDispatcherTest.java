/*
 * Checks how CallbackDispatcher passes ad events on to the listeners registered through
 * AdCallbacks. Each recorder appends one line per callback to the shared events list, so the
 * list's order shows which listeners were called and in what sequence. The test registers,
 * notifies, removes and notifies again, asserting the whole list after each round and clearing it
 * in between.
 */
package ad.loader;

import static org.junit.Assert.assertEquals;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tormetec.AdCallbacks;
import tormetec.CallbackAdapter;

@RunWith(RobolectricTestRunner.class)
public class CallbackDispatcherTest {
    /**
     * Shared by every recorder, and each line reads name, event kind and key, so
     * notifyAdLoadedDetail("k", "3") on listener a gives "a detail k 3".
     */
    private final List<String> events = new ArrayList<>();

    private CallbackAdapter recorder(final String name) {
        return new CallbackAdapter() {
            @Override public void onAdLoadedDetail(String adKey, String msg) { events.add(name + " detail " + adKey + " " + msg); }
            @Override public void onAdClick(String adKey) { events.add(name + " click " + adKey); }
            @Override public void onSuccess(String adKey) { events.add(name + " success " + adKey); }
            @Override public void onInterstitialLoaded(String adKey) { events.add(name + " iLoaded " + adKey); }
            @Override public void onInterstitialShown(String adKey) { events.add(name + " iShown " + adKey); }
            @Override public void onInterstitialClosed(String adKey) { events.add(name + " iClosed " + adKey); }
        };
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addRemoveAndNotifyRules() throws Exception {
        CallbackDispatcher dispatcher = CallbackDispatcher.getInstance();
        CallbackAdapter a = recorder("a");
        CallbackAdapter b = recorder("b");
        AdCallbacks.addAdverCallback(a);
        AdCallbacks.addAdverCallback(a); // the same listener twice is held once
        AdCallbacks.addAdverCallback(b);
        AdCallbacks.addAdverCallback(null);
        AdCallbacks.addInterstitialCallback(a);
        AdCallbacks.addInterstitialCallback(a);

        dispatcher.notifyAdLoaded("k");
        dispatcher.notifyAdLoadedDetail("k", "3");
        dispatcher.notifyAdClick("k");
        dispatcher.notifyInterstitialLoaded("i");
        dispatcher.notifyInterstitialShown("i");
        dispatcher.notifyInterstitialClosed("i");
        // Advertising events reach a then b, in registration order; interstitial events reach only
        // a, and only once despite the second add. The null add contributes no line, and
        // notifyAdLoaded arrives as onSuccess.
        assertEquals("[a success k, b success k, a detail k 3, b detail k 3, a click k, b click k,"
                + " a iLoaded i, a iShown i, a iClosed i]", events.toString());

        events.clear();
        AdCallbacks.removeAdverCallback(a);
        AdCallbacks.removeAdverCallback(null);
        AdCallbacks.removeInterstitialCallback(b); // never added: a stays
        dispatcher.notifyAdLoaded("k");
        dispatcher.notifyInterstitialClosed("i");
        // After a is removed only b gets the advertising event. Removing null, or removing b from
        // the interstitial list it was never in, leaves a there.
        assertEquals("[b success k, a iClosed i]", events.toString());

        events.clear();
        AdCallbacks.removeAdverCallback(b);
        AdCallbacks.removeInterstitialCallback(a);
        dispatcher.notifyAdLoaded("k");
        dispatcher.notifyInterstitialClosed("i");
        assertEquals("[]", events.toString());

        // a listener collected ahead of the one removed does not keep that one registered
        CallbackAdapter gone = recorder("gone");
        AdCallbacks.addAdverCallback(gone);
        AdCallbacks.addAdverCallback(b);
        // Reaches into the dispatcher's list of weak references and clears the entry for gone, as
        // the garbage collector would.
        Field held = CallbackDispatcher.class.getDeclaredField("adverCallbacks");
        held.setAccessible(true);
        for (WeakReference<?> entry : (List<WeakReference<?>>) held.get(dispatcher)) {
            if (entry.get() == gone) entry.clear();
        }
        // b must still be found and removed even though a cleared entry sits ahead of it; the
        // empty list shows that neither gone nor b is notified.
        AdCallbacks.removeAdverCallback(b);
        dispatcher.notifyAdLoaded("k");
        assertEquals("[]", events.toString());
    }
}
