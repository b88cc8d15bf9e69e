/*
 * Robolectric tests of the ad loading path: AdManager.loadAd and getAdView,
 * BaseLoader.tryStartLoad with the loading map it keeps, and the held ads in CallbackQueue. Each
 * test runs the main looper by hand, idle for tasks due now and idleFor to move the clock, and the
 * listener records the callbacks it gets as strings so a test can assert exactly which arrived.
 * Loaders a test leaves in the loading map are removed at its end and tearDown unregisters the
 * listener, since both are reached through static members that outlive a test.
 */
package ad.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ad.load.NativeLoadInfo;
import ad.load.UniqueAdId;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lanvarix.AdManager;
import com.lanvarix.R;
import com.lanvarix.ads.OrganicPrefs;
import com.sec.free.vpn.k.ResultLayoutEight;
import com.sec.free.vpn.k.ResultLayoutSeven;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tormetec.AdCallbacks;
import tormetec.CallbackAdapter;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Each test instance reads the application Robolectric made for that test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Only onAdLoadedDetail and onSuccess are recorded, as "detail <id> <msg>" and "success <id>".
     */
    private final CallbackAdapter listener = new CallbackAdapter() {
        @Override public void onAdLoadedDetail(String adKey, String msg) { events.add("detail " + adKey + " " + msg); }
        @Override public void onSuccess(String adKey) { events.add("success " + adKey); }
    };

    @After
    public void tearDown() {
        AdCallbacks.removeAdverCallback(listener);
    }

    private static void idle() {
        // Runs only tasks due at the current looper time; idleFor is what moves the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sdkFailedLoadReachesListenersAndClearsLoadingEntry() throws Exception {
        String id = "ca-app-pub-3940256099942544/2247696110";
        AdCallbacks.addAdverCallback(listener);
        // The load is only queued; the loader shows up in the loading map after idle runs it.
        AdManager.Companion.getInstance(app).loadAd(new NativeLoadInfo(new UniqueAdId(id), new ResultLayoutSeven()));
        idle();
        assertTrue(BaseLoader.Companion.getLoadingMap().get(id) instanceof AdmobNativeLoader);
        // Up to 300 rounds, each moving the looper clock 1 s and sleeping 20 ms so work off the
        // main thread gets real time; the loop ends at the first event.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals(1, events.size());
        // The failure arrives as a detail event whose message is only digits.
        assertTrue(events.get(0), events.get(0).matches("detail " + id + " \\d+"));
        // A failed load must leave no loader in the map and no held ad for the id.
        assertNull(BaseLoader.Companion.getLoadingMap().get(id));
        assertFalse(AdManager.Companion.getInstance(app).hasAd(new UniqueAdId(id)));
    }

    @Test
    public void clickWithinNoShowTimeStopsLoad() {
        String id = "click-unit";
        CountingLoader loader = new CountingLoader(app, id);
        OrganicPrefs prefs = OrganicPrefs.Companion.getInstance(app);
        // A click stored 60 s ago falls inside the no-show window, so tryStartLoad returns false
        // and load never runs.
        prefs.putLong(id, System.currentTimeMillis() - 60_000L);
        assertFalse(loader.tryStartLoad());
        idle();
        assertEquals(0, loader.loads);
        // Now minus the window minus 60 000 ms puts the click just before the window, so the load
        // may start.
        prefs.putLong(id, System.currentTimeMillis() - prefs.getResult().alreadyClickNoShowTime - 60_000L);
        assertTrue(loader.tryStartLoad());
        idle();
        assertEquals(1, loader.loads);
        // tryStartLoad put the loader in the map; taking it out keeps it from affecting later
        // tests.
        assertSame(loader, BaseLoader.Companion.getLoadingMap().remove(id));
    }

    @Test
    public void freshQueuedAdIsKeptAndExpiredOneIsDestroyedAndReloaded() {
        String id = "expiry-unit";
        AdCallbacks.addAdverCallback(listener);
        FakeNativeAd ad = new FakeNativeAd();
        CallbackQueue.getInstance().enqueue(id, new NativeAdInfo(ad, id, new ResultLayoutSeven()));
        // After 29 minutes the held ad is still fresh; the further minute below makes it expired,
        // so its limit lies past 29 and within 30 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        AdManager.Companion.getInstance(app).loadAd(new NativeLoadInfo(new UniqueAdId(id), new ResultLayoutSeven()));
        idle();
        // a load the held ad makes needless is reported as onSuccess, as BaseLoader.tryStartLoad does
        assertEquals("[success " + id + "]", events.toString());
        // The held ad made the load needless, so no loader was started.
        assertNull(BaseLoader.Companion.getLoadingMap().get(id));
        assertFalse(ad.destroyed);
        assertTrue(AdManager.Companion.getInstance(app).hasAd(new UniqueAdId(id)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        CountingLoader loader = new CountingLoader(app, id);
        assertTrue(loader.tryStartLoad());
        idle();
        // The expired ad is destroyed and dropped, and the new loader runs once.
        assertEquals(1, loader.loads);
        assertTrue(ad.destroyed);
        assertFalse(AdManager.Companion.getInstance(app).hasAd(new UniqueAdId(id)));
        assertSame(loader, BaseLoader.Companion.getLoadingMap().remove(id));
        // Still only the earlier success event: destroying the expired ad and starting the reload
        // add no callback.
        assertEquals(1, events.size());
    }

    @Test
    public void getAdViewInflatesHeldAdInItsStyleAndLoadsNext() {
        String id = "ca-app-pub-3940256099942544/1044960115";
        ResultLayoutEight style = new ResultLayoutEight();
        FakeNativeAd ad = new FakeNativeAd();
        CallbackQueue.getInstance().enqueue(id, new NativeAdInfo(ad, id, style));
        // With autoLoadNext on, taking the held ad out through getAdView starts the next load for
        // the same id.
        OrganicPrefs.Companion.getInstance(app).getResult().autoLoadNext = true;
        UniqueAdId uid = new UniqueAdId(id);
        uid.setEnabled(true);

        View view = AdManager.Companion.getInstance(app).getAdView(uid);
        assertTrue(view instanceof UnifiedNativeAdView);
        assertEquals("Fast VPN", ((TextView) view.findViewById(R.id.native_ad_title)).getText().toString());
        // A null body leaves the text view INVISIBLE, keeping its space, while the null icon below
        // is GONE.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.native_ad_text).getVisibility());
        assertEquals("Install", ((TextView) view.findViewById(R.id.native_ad_cta)).getText().toString());
        View icon = view.findViewById(R.id.native_ad_icon_image);
        assertEquals(View.GONE, icon.getVisibility());
        // style 8's card has the 32dp icon
        assertEquals(Math.round(32 * app.getResources().getDisplayMetrics().density), icon.getLayoutParams().width);
        // getAdView takes the ad out of the queue, so none is held afterwards.
        assertFalse(AdManager.Companion.getInstance(app).hasAd(uid));

        idle();
        BaseLoader next = BaseLoader.Companion.getLoadingMap().get(id);
        assertTrue(next instanceof AdmobNativeLoader);
        // The follow-up load carries the very style object of the ad just shown.
        assertSame(style, ((AdmobNativeLoader) next).getNativeLoadInfo().getStyle());
        BaseLoader.Companion.getLoadingMap().remove(id);
    }

    /**
     * Stands in for a real loader: load only counts calls, so tryStartLoad can be tested without
     * any network.
     */
    static class CountingLoader extends BaseLoader {
        int loads;

        CountingLoader(Context context, String id) {
            super(context, id);
        }

        @Override
        public void load() {
            loads++;
        }
    }

    /** An ad as the SDK hands it over: a headline and call to action, no body or icon. */
    static class FakeNativeAd extends UnifiedNativeAd {
        /**
         * Set by destroy, so a test can see that an expired ad was released.
         */
        boolean destroyed;

        @Override public String getHeadline() { return "Fast VPN"; }
        @Override public String getCallToAction() { return "Install"; }
        @Override public String getBody() { return null; }
        @Override public NativeAd.Image getIcon() { return null; }
        @Override public void destroy() { destroyed = true; }
        @Override public List<NativeAd.Image> getImages() { return new ArrayList<>(); }
        @Override public String getAdvertiser() { return null; }
        @Override public Double getStarRating() { return null; }
        @Override public String getStore() { return null; }
        @Override public String getPrice() { return null; }
        @Override public com.google.android.gms.ads.VideoController getVideoController() { return null; }
        @Override public NativeAd.AdChoicesInfo getAdChoicesInfo() { return null; }
        @Override public String getMediationAdapterClassName() { return null; }
        @Override public boolean isCustomMuteThisAdEnabled() { return false; }
        @Override public List<com.google.android.gms.ads.MuteThisAdReason> getMuteThisAdReasons() { return new ArrayList<>(); }
        @Override public void muteThisAd(com.google.android.gms.ads.MuteThisAdReason r) { }
        @Override public void setMuteThisAdListener(com.google.android.gms.ads.MuteThisAdListener l) { }
        @Override public android.os.Bundle getExtras() { return new android.os.Bundle(); }
        @Override public void setUnconfirmedClickListener(UnifiedNativeAd.UnconfirmedClickListener l) { }
        @Override public void cancelUnconfirmedClick() { }
        @Override public void enableCustomClickGesture() { }
        @Override public boolean isCustomClickGestureEnabled() { return false; }
        @Override public void recordCustomClickGesture() { }
        @Override public void performClick(android.os.Bundle b) { }
        @Override public boolean recordImpression(android.os.Bundle b) { return false; }
        @Override public void reportTouchEvent(android.os.Bundle b) { }
        @Override public com.google.android.gms.ads.MediaContent getMediaContent() { return null; }
        @Override protected Object zzjo() { return com.google.android.gms.dynamic.ObjectWrapper.wrap(this); }
        @Override public Object zzjt() { return null; }
        @Override public com.google.android.gms.ads.ResponseInfo getResponseInfo() { return null; }
        @Override public void setOnPaidEventListener(com.google.android.gms.ads.OnPaidEventListener l) { }
    }
}
