/*
 * Tests the splash screen's routing. On first launch the screen waits for the privacy agreement;
 * an agreed user is sent on after about two seconds to HomeActivity or TryPurchaseActivity. The
 * next screen depends on VIP state, on the stored time the try page was last shown, and on the
 * try_page_time remote config value in hours. All three are set through RemoteConfigPrefs and
 * FirebaseRemoteConfig before the activity is built. setUp starts the config server and drains the
 * looper so start-up work is done first. A further test drives AHS's interstitial listener to see
 * when a failed ad load leads to HomeActivity.
 */
package com.sec.free.vpn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.AHS;
import com.sec.free.vpn.R;
import com.sec.free.vpn.activity.HomeActivity.HomeActivity;
import com.sec.free.vpn.activity.HomeActivity.HomeActivityTest;
import com.sec.free.vpn.TestApplication;
import configserver.ConfigServer;
import java.time.Duration;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * One hour in milliseconds, used to set the try page's last shown time.
     */
    private static final long HOUR = 3600_000L;
    private ConfigServer server;
    private RemoteConfigPrefs prefs;

    @Before
    public void setUp() throws Exception {
        server = TestApplication.startConfigServer();
        shadowOf(Looper.getMainLooper()).idle(); // the start's VIP check answers first
        prefs = RemoteConfigPrefs.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void firstLaunchShowsPolicyAndStartLeadsToTryPage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling three seconds, past the two-second delay, shows that nothing moves on without
        // agreement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView policy = splash.findViewById(R.id.privacy_policy);
        View start = splash.findViewById(R.id.start_button);
        assertEquals("By tapping Start you agree to our Privacy Policy.", policy.getText().toString());
        assertEquals(View.VISIBLE, policy.getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
        assertNull("nothing moves on before the user agrees", shadowOf(splash).getNextStartedActivity());
        // Back is ignored while agreement is pending: the activity does not finish.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // The policy link is a ClickableSpan inside the text, so it is found and clicked directly.
        ClickableSpan[] link = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        link[0].onClick(policy);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("webview_is_privacy_policy", false));

        // Taken before the click, so the stored try page time can be checked to be at or after it.
        long before = System.currentTimeMillis();
        start.performClick();
        assertEquals(TryPurchaseActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(prefs.isSplashAgreed());
        // Showing the try page records the current time, which later launches compare against
        // try_page_time.
        assertTrue(prefs.getShowTryPage() >= before);
    }

    @Test
    public void agreedUserReachesHomeAfterTwoSeconds() {
        prefs.setSplashAgreed(true);
        // A try page shown just now keeps this launch from showing it again, so it goes home.
        prefs.setShowTryPage(System.currentTimeMillis());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // For an agreed user the start button is invisible but still takes its space.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.start_button).getVisibility());
        // Nothing has started at 1900 ms, and the home screen has started by 2100 ms, so the delay
        // falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashActivity", next.getStringExtra("source"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void nextScreenFollowsVipStoredTimeAndTryPageHours() throws Exception {
        prefs.setSplashAgreed(true);
        setTryPageHours(24);
        long now = System.currentTimeMillis();

        // A VIP user goes home even though the last shown time is 0.
        prefs.setUserVip(true);
        assertEquals(HomeActivity.class, nextScreen(0));
        prefs.setUserVip(false);

        // A last shown time of 0 is far older than 24 hours, so the try page shows and the new
        // time is stored.
        assertEquals(TryPurchaseActivity.class, nextScreen(0));
        assertTrue("the showing is stored", prefs.getShowTryPage() >= now);
        // 25 hours ago is outside the 24-hour window, so the page shows again. 23 hours ago is
        // inside it, so the user goes home.
        assertEquals(TryPurchaseActivity.class, nextScreen(now - 25 * HOUR));
        assertEquals(HomeActivity.class, nextScreen(now - 23 * HOUR));

        // At 0 hours the try page never returns: even 1000 hours after the last showing, the user
        // goes home.
        setTryPageHours(0);
        assertEquals(HomeActivity.class, nextScreen(now - 1000 * HOUR));
    }

    @Test
    public void aFailedSplashAdLeadsHomeOnlyWhenAShowWaitsForIt() throws Exception {
        Activity page = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // AHS works against the activity it is given; the FAQ page is used so the started activity
        // can be read from it.
        AHS.setActivity(page);
        AHS.load();
        AHS.show(); // the load is in flight: the show waits for it
        assertNull(shadowOf(page).getNextStartedActivity());
        // as the SDK reports a failed load to the app's listener
        AdListener reports = ((InterstitialAd) HomeActivityTest.field(AHS.class, "interstitialAd")).getAdListener();
        reports.onAdFailedToLoad(0);
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // a failed preload that no show waits for stays: a later show moves on by itself
        reports.onAdFailedToLoad(0);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** Launches an agreed user's splash with the try page last shown at that time. */
    private Class<?> nextScreen(long lastShown) throws Exception {
        // Each call builds a new splash, so the stored time and VIP state are read afresh.
        prefs.setShowTryPage(lastShown);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2100 ms passes the two-second delay, so a next activity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** As the console would: the value reaches the app through remote config. */
    private static void setTryPageHours(long hours) throws InterruptedException {
        // Defaults are set instead of running a fetch; getLong still returns them, so the app
        // reads the value as it would a fetched one.
        Task<Void> task = FirebaseRemoteConfig.getInstance()
                .setDefaultsAsync(Collections.<String, Object>singletonMap("try_page_time", hours));
        // Polls the task up to 200 times at 50 ms each, about ten seconds, draining the main
        // looper each round so callbacks posted there can run.
        for (int i = 0; i < 200 && !task.isComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails at once if the value did not reach the remote config.
        assertEquals(hours, FirebaseRemoteConfig.getInstance().getLong("try_page_time"));
    }
}
