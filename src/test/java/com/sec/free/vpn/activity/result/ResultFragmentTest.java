/*
 * Tests ResultFragment as hosted by ResultActivity and DisconnectActivity, both opened with the
 * same extras for region name, server IP and country code. Views are read after draining the main
 * looper for a chosen time, which also drives the connection timer and the star animations. A star
 * rating is judged by the drawable each star shows, the toast text, the "Answers" log lines and
 * any started intent. Sharing, recreation and formatDuration are checked on their own.
 */
package com.sec.free.vpn.activity.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.sec.free.vpn.R;
import com.sec.free.vpn.activity.DisconnectActivity;
import com.sec.free.vpn.activity.ResultActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The result page after connecting (ResultActivity and DisconnectActivity host ResultFragment). */
@RunWith(RobolectricTestRunner.class)
public class ResultFragmentTest {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.sec.free.vpn";

    /**
     * The extras are what the fragment shows: the name and IP as text, and the country code
     * choosing the flag drawable.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> page) {
        Intent intent = new Intent().putExtra("region_name", "Germany")
                .putExtra("server_ip", "10.1.2.3").putExtra("country_code", "DE");
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        // A zero duration runs only tasks already due, without moving the clock on.
        idle(Duration.ZERO);
        return controller;
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so images are compared by
     * id rather than by pixels.
     */
    private static int drawableRes(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsRegionIpFlagAndGrowingDuration() {
        for (Class<? extends Activity> page : java.util.Arrays.asList(ResultActivity.class, DisconnectActivity.class)) {
            Activity a = open(page).get();
            assertEquals("Germany", text(a, R.id.region_name));
            assertEquals("10.1.2.3", text(a, R.id.server_ip));
            // The code "DE" selects flag_de.
            assertEquals(R.drawable.flag_de, drawableRes(a, R.id.region_iocn));
            assertEquals(View.VISIBLE, a.findViewById(R.id.duration_content).getVisibility());
            // The timer starts at zero, and after three seconds of looper time it reads three
            // seconds.
            assertEquals("00:00:00", text(a, R.id.duration_content));
            idle(Duration.ofSeconds(3));
            assertEquals("00:00:03", text(a, R.id.duration_content));
        }
    }

    @Test
    public void starThreeShowsToastAndLogsScore() {
        Activity a = open(ResultActivity.class).get();
        // Clears earlier logs so only this click's analytics line can match.
        ShadowLog.clear();
        a.findViewById(R.id.iv_score3).performClick();
        // Stars up to the clicked one turn yellow; the fourth stays grey.
        assertEquals(R.drawable.star_yellow, drawableRes(a, R.id.iv_score3));
        assertEquals(R.drawable.star_grey, drawableRes(a, R.id.iv_score4));
        // The toast and the log come after a delay, so one second is idled first.
        idle(Duration.ofSeconds(1));
        assertEquals(a.getString(R.string.dialog_score_toast_msg2), ShadowToast.getTextOfLatestToast());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            // Passes if any "Answers" line is a rateus_click event carrying score 3.
            logged |= item.msg.startsWith("rateus_click") && item.msg.contains("rateus_score=3");
        }
        assertTrue(logged);
        // A score of three does not open the store.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void starFiveOpensStoreUrl() {
        Activity a = open(ResultActivity.class).get();
        a.findViewById(R.id.iv_score5).performClick();
        // Five stars opens the store page with ACTION_VIEW and shows no toast.
        idle(Duration.ofSeconds(1));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE_URL), store.getData());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theStarIntroEndingAsThePageClosesLeavesNothingBehind() {
        ActivityController<ResultActivity> controller = open(ResultActivity.class);
        ResultFragment fragment = (ResultFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // Rating is switched on first, so the click starts the star animation.
        fragment.setRatingEnabled(true);
        controller.get().findViewById(R.id.iv_score5).performClick();
        idle(Duration.ofMillis(400)); // star five's animation has ended; the stars reset 700 ms later
        // The page is destroyed while the star reset is still pending. Idling past it afterwards
        // must not throw from callbacks that touch the removed views.
        controller.pause().stop().destroy();
        idle(Duration.ofSeconds(1));
    }

    @Test
    public void shareStartsChooserWithLink() {
        Activity a = open(ResultActivity.class).get();
        a.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the shared text is
        // the store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recreatedPageKeepsRegionAndCount() {
        ActivityController<ResultActivity> controller = open(ResultActivity.class);
        // Five seconds before the recreation and one after give 00:00:06, so the count carries
        // over instead of restarting.
        idle(Duration.ofSeconds(5));
        controller.recreate();
        idle(Duration.ofSeconds(1));
        Activity a = controller.get();
        assertEquals("Germany", text(a, R.id.region_name));
        assertEquals("10.1.2.3", text(a, R.id.server_ip));
        assertEquals("00:00:06", text(a, R.id.duration_content));
    }

    @Test
    public void formatDuration() {
        ResultFragment f = new ResultFragment();
        // Milliseconds are cut to whole seconds: 999 ms shows 0 s and 59999 ms shows 59 s.
        assertEquals("00:00:00", f.formatDuration(999));
        assertEquals("00:00:59", f.formatDuration(59_999));
        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s.
        assertEquals("01:02:05", f.formatDuration(3_725_000));
        // Hours do not wrap at 24: 90000000 ms shows as 25 hours.
        assertEquals("25:00:00", f.formatDuration(90_000_000));
    }
}
