/*
 * Drives the home screen under Robolectric against a local config server and the test
 * application's VPN service. Connecting asks for VPN consent, sends the chosen region's profile to
 * the service and opens a result page. The oval both connects and disconnects, and a connect with
 * no config fetches one first. A region picked in RegionActivity is the one connected, the state
 * helper redraws only on change, and three ad helpers drop a waiting show when the load fails.
 * launchWithConfig and waitFor poll, running the main looper, until the view model or service
 * reaches the state a step needs.
 */
package com.sec.free.vpn.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.AdmobHelperAC;
import com.sec.free.vpn.AdmobHelperAD;
import com.sec.free.vpn.AdmobHelperBC;
import com.sec.free.vpn.R;
import com.sec.free.vpn.TestApplication;
import com.sec.free.vpn.activity.DisconnectActivity;
import com.sec.free.vpn.activity.RegionActivity;
import com.sec.free.vpn.activity.ResultActivity;
import com.sec.free.vpn.l.ConfigManager;
import com.sec.free.vpn.viewmodel.ConnectViewModel;
import configserver.ConfigServer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.VpnStateService.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class HomeActivityTest {
    /**
     * A new server is started before and shut down after every test, so no test sees another's
     * server state.
     */
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApplication.startConfigServer();
        // Robolectric's VpnService.prepare answers an empty consent Intent unless told; null is consent given.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void connectAsksConsentSendsTheFreeRegionAndOpensTheResult() {
        // The excluded-apps JSON is stored before launch; the test expects its package list to
        // reach the service as "dis_allow_apps".
        RemoteConfigPrefs.Companion.getInstance(RuntimeEnvironment.getApplication())
                .setSelectedApps("{\"disAllowApps\":[\"com.example.mail\"]}");
        // Overrides setUp's null, so prepare returns a consent Intent and the connect must go
        // through the consent round-trip.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        HomeActivity home = launchWithConfig();

        home.findViewById(R.id.txtConnectButton).performClick();
        IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("android.net.vpn.CONSENT", consent.intent.getAction());
        // No profile has reached the service yet: the connect is held until the consent result
        // comes back.
        assertNull(TestApplication.vpnService.getProfileInfo());
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_OK, null);
        waitFor(() -> TestApplication.vpnService.getState() == State.CONNECTED);

        Bundle sent = TestApplication.vpnService.getProfileInfo();
        String gateway = sent.getString("gateway");
        // Either gateway in the served config may be picked for "Optimal Location", so both are
        // accepted.
        assertTrue(gateway, Arrays.asList("192.0.2.10", "192.0.2.11").contains(gateway));
        assertEquals("Optimal Location", sent.getString("name"));
        assertEquals("freevpn", sent.getString("username"));
        assertEquals("freevpn-pass", sent.getString("password"));
        assertEquals("vpn.example.net", sent.getString("remote_id"));
        assertEquals(Arrays.asList("com.example.mail"), sent.getStringArrayList("dis_allow_apps"));
        assertEquals(home.getString(R.string.dso_connected), text(home, R.id.txtConnectButton));
        assertResultPage(home, ResultActivity.class, gateway);
    }

    @Test
    public void ovalDisconnectsAndOpensTheDisconnectPage() {
        HomeActivity home = launchWithConfig();
        home.findViewById(R.id.oval).performClick();
        // The click starts connecting at once: the state is CONNECTING before any looper work
        // runs.
        assertEquals(State.CONNECTING, TestApplication.vpnService.getState());
        home.findViewById(R.id.oval).performClick(); // cancelled while connecting: no page
        waitFor(() -> TestApplication.vpnService.getState() == State.DISABLED);
        // Cancelling while connecting opens neither the result page nor the disconnect page.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.oval).performClick();
        waitFor(() -> TestApplication.vpnService.getState() == State.CONNECTED);
        String gateway = TestApplication.vpnService.getProfileInfo().getString("gateway");
        assertResultPage(home, ResultActivity.class, gateway);

        // A click while connected disconnects, and the disconnect page gets the same region and
        // gateway that the result page did.
        home.findViewById(R.id.oval).performClick();
        waitFor(() -> TestApplication.vpnService.getState() == State.DISABLED);
        assertEquals(home.getString(R.string.dso_disconnected), text(home, R.id.txtConnectButton));
        assertResultPage(home, DisconnectActivity.class, gateway);
    }

    @Test
    public void connectWithNoConfigYetFetchesOneAndThenConnects() {
        // The failing server makes the download started at launch fail, so the view model has no
        // config.
        server.setFailing(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting until that download is over before the server recovers keeps it from succeeding
        // late, so the click below must fetch.
        waitFor(() -> !ConfigManager.Companion.getInstance().isDownloading());
        server.setFailing(false);
        List<State> states = new ArrayList<>();
        // observeForever first delivers the current value, DISABLED, and then every later state in
        // order.
        model(home).getStateLiveData().observeForever(states::add);

        home.findViewById(R.id.oval).performClick();
        waitFor(() -> TestApplication.vpnService.getState() == State.CONNECTED);
        // FEATCH_CONFIG between DISABLED and CONNECTING shows the click fetched the config before
        // connecting.
        assertEquals(Arrays.asList(State.DISABLED, State.FEATCH_CONFIG, State.CONNECTING, State.CONNECTED), states);
        assertEquals("Optimal Location", TestApplication.vpnService.getProfileInfo().getString("name"));
        assertEquals(home.getString(R.string.dso_connected), text(home, R.id.txtConnectButton));
    }

    @Test
    public void aRegionPickedInRegionActivityIsTheOneConnected() {
        HomeActivity home = launchWithConfig();
        home.findViewById(R.id.txtLocation).performClick();
        // Clicking the location text starts RegionActivity for a result; the test builds that
        // activity from the same Intent.
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RegionActivity.class.getName(), pick.intent.getComponent().getClassName());

        RegionActivity region = Robolectric.buildActivity(RegionActivity.class, pick.intent).setup().get();
        RecyclerView list = region.findViewById(R.id.free_recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row is found by its subtitle, so the test does not depend on where Germany sits
            // in the list.
            if ("Germany".equals(text(row, R.id.region_sub_title))) row.performClick();
        }
        // Hands RegionActivity's result code and Intent back to the home screen, as the framework
        // would on return.
        shadowOf(home).receiveResult(pick.intent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Germany", text(home, R.id.txtLocation));

        home.findViewById(R.id.oval).performClick();
        waitFor(() -> TestApplication.vpnService.getState() == State.CONNECTED);
        // The gateway and name sent are the picked region's, not those of "Optimal Location".
        assertEquals("192.0.2.30", TestApplication.vpnService.getProfileInfo().getString("gateway"));
        assertEquals("Germany", TestApplication.vpnService.getProfileInfo().getString("name"));
    }

    @Test
    public void helperDrawsOnlyChangesAndRedrawsTheStoredStateWithoutAnimation() {
        HomeActivity home = launchWithConfig();
        View connectedImage = home.findViewById(R.id.imgConnectionStatusImageConnected);
        // check(2) draws the connected text and starts an animation on the connected image.
        VpnStateServiceHelper.check(2);
        assertEquals(home.getString(R.string.dso_connected), text(home, R.id.txtConnectButton));
        assertNotNull(connectedImage.getAnimation());
        ((TextView) home.findViewById(R.id.txtConnectButton)).setText("unchanged");
        // The text was overwritten so a redraw would show; a second check(2) with the same state
        // leaves it alone.
        VpnStateServiceHelper.check(2);
        assertEquals("unchanged", text(home, R.id.txtConnectButton));

        // A new screen (e.g. after a rotation) before any state arrives.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).create().get();
        View image = again.findViewById(R.id.imgConnectionStatusImageConnected);
        // With only create run and no state delivered, the new screen still shows the stored
        // connected state: its text, the image visible without animation, and the connecting image
        // hidden.
        assertEquals(again.getString(R.string.dso_connected), text(again, R.id.txtConnectButton));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNull(image.getAnimation());
        assertEquals(View.GONE, again.findViewById(R.id.imgConnectingStatusImage).getVisibility());
    }

    @Test
    public void aShowWaitingForAnAdThatFailsToLoadIsDropped() throws Exception {
        launchWithConfig();
        // The same sequence runs for each of the three helper classes; load and show are static,
        // so invoke takes a null receiver.
        for (Class<?> helper : new Class<?>[] {AdmobHelperAC.class, AdmobHelperAD.class, AdmobHelperBC.class}) {
            helper.getMethod("load").invoke(null);
            helper.getMethod("show").invoke(null); // the load is in flight: the show waits for it
            // canShow true marks a show waiting for the load in flight.
            assertEquals(true, field(helper, "canShow"));
            // as the SDK reports a failed load to the app's listener
            ((InterstitialAd) field(helper, "interstitialAd")).getAdListener().onAdFailedToLoad(0);
            // else the next preload that loads would pop up by itself
            assertEquals(false, field(helper, "canShow"));
        }
    }

    /**
     * Reads a static field by reflection; setAccessible reaches private fields, and the null
     * receiver makes instance fields throw.
     */
    public static Object field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Launches the home screen and waits until its view model holds the config fetched at start,
     * so clicks have regions to use.
     */
    private HomeActivity launchWithConfig() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> model(home).getConfigLiveData().getValue() != null);
        return home;
    }

    /**
     * ViewModelProviders.of with the activity returns the activity-scoped instance, the same one
     * the screen uses.
     */
    private static ConnectViewModel model(HomeActivity home) {
        return ViewModelProviders.of(home).get(ConnectViewModel.class);
    }

    /**
     * Checks that a started page carries the region name, gateway and country code extras.
     */
    private static void assertResultPage(HomeActivity home, Class<?> page, String gateway) {
        Intent started;
        // Skips started activities until one for the given page appears; an Intent without a
        // component compares as null and is skipped too. The assert below fails if the queue runs
        // out.
        do {
            started = shadowOf(home).getNextStartedActivity();
        } while (started != null && !page.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        assertNotNull(page.getSimpleName() + " not started", started);
        assertEquals("Optimal Location", started.getStringExtra("region_name"));
        assertEquals(gateway, started.getStringExtra("server_ip"));
        assertEquals("opt", started.getStringExtra("country_code"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 200 rounds, each advancing the main looper clock by 100 ms and sleeping 50
     * ms so other threads can progress: at most about 10 s real and 20 s simulated time.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs work posted during the last round, so the condition is judged on a
        // drained looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
