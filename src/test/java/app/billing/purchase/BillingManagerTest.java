/*
 * Checks what BillingManager.queryPurchases reports to a PurchaseCallback at three points: while
 * the setup started by the application is still pending, after that setup has finished on the main
 * looper, and when the billing service cannot be bound. It also checks that WeakPurchaseListener
 * does not keep the listener it wraps from being collected. TestApplication resets the manager's
 * state before each test, so each test starts setup afresh.
 */
package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sec.free.vpn.TestApplication;
import com.sec.free.vpn.billing.util.BillingResult;
import com.sec.free.vpn.billing.util.IabHelper;
import com.sec.free.vpn.billing.util.Purchase;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /** A device without the store: binding its billing service fails. */
    public static class NoStoreApplication extends TestApplication {
        @Override
        public void onCreate() {
            // This has to run before super.onCreate, where the application starts billing setup
            // and tries to bind this action.
            shadowOf(this).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
            super.onCreate();
        }
    }

    /** Records what a purchases query reported. */
    private static class Recorder implements PurchaseCallback {
        /**
         * Holds one entry per call, as "purchases <count>" or "error <message>", so a test can
         * assert both which callback ran and how often.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPurchases(ArrayList<Purchase> purchases) {
            calls.add("purchases " + purchases.size());
        }

        @Override
        public void onError(String error) {
            calls.add("error " + error);
        }
    }

    @Test
    public void whileInitialisingTheErrorComesAtOnce() {
        // The application's VIP check has started setup; the service has not connected yet.
        Recorder early = new Recorder();
        new BillingManager().queryPurchases(early);
        // The error arrives during the call itself, before the main looper has run anything.
        assertEquals(List.of("error purchase service is process init"), early.calls);

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingManager.Companion.isReady());
        Recorder ready = new Recorder();
        new BillingManager().queryPurchases(ready);
        // The purchases are delivered through the main looper, so the looper must idle before the
        // check; the store reports none.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("purchases 0"), ready.calls);
    }

    @Test
    @Config(application = NoStoreApplication.class)
    public void failedSetupCallsNeitherCallback() {
        Recorder recorder = new Recorder();
        new BillingManager().queryPurchases(recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), recorder.calls);
        assertFalse(BillingManager.Companion.isReady());
    }

    @Test
    public void aWrappedPurchaseListenerLetsItsScreenGo() throws Exception {
        IabHelper.OnIabPurchaseFinishedListener screen = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(BillingResult result, Purchase info) {
            }
        };
        WeakReference<Object> probe = new WeakReference<>(screen);
        // held as the billing helper holds it while the purchase flow runs
        WeakPurchaseListener held = new WeakPurchaseListener(screen);
        screen = null;
        // Runs up to 50 rounds of System.gc and a 20 ms pause, stopping as soon as the weak probe
        // clears.
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(probe.get());
        assertNotNull(held);
    }
}
