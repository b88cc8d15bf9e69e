/*
 * Tests the region list screen against a local config server. The list shows eight rows, the first
 * marked current and VIP rows labelled, and the refresh button fetches again and installs a new
 * adapter. Clicking a free region saves it in the prefs, returns it as the result and finishes. A
 * VIP region opens the purchase screen unless the user is VIP. Its waitFor polls against a
 * ten-second wall-clock deadline.
 */
package com.sec.free.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.R;
import com.sec.free.vpn.TestApplication;
import configserver.ConfigServer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class LocationActivityTest {
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApplication.startConfigServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void listsAllRegionsRefreshesAndAClickReturnsTheRegion() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // childCount counts only laid-out rows, so waiting for eight relies on every row fitting
        // the screen size set by the class qualifier.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 8);
        // The first load made exactly one request to the server.
        assertEquals(1, server.getRequestCount());

        View first = row(list, 0);
        assertEquals("Optimal Location", text(first, R.id.region_title));
        assertEquals("Optimal Location", text(first, R.id.region_sub_title));
        // Only the current region's row shows current_bg; here that is "Optimal Location", the
        // region the prefs start with.
        assertEquals(View.VISIBLE, first.findViewById(R.id.current_bg).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.vip_text).getVisibility());
        // The flag is checked through the resource id the shadow drawable was created from.
        assertEquals(R.drawable.flag_opt, shadowOf(
                ((android.widget.ImageView) first.findViewById(R.id.ignore_list_icon)).getDrawable()).getCreatedFromResId());
        View vip = row(list, 4);
        assertEquals("United Kingdom", text(vip, R.id.region_title));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_text).getVisibility());
        // Row 4 is a VIP row, marked by vip_text; it is not current, so current_bg is INVISIBLE.
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.current_bg).getVisibility());

        // The old adapter is kept because the refresh installs a new one; a different adapter
        // shows the reload finished.
        RecyclerView.Adapter<?> before = list.getAdapter();
        activity.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> list.getAdapter() != before && list.getChildCount() == 8);
        assertEquals(2, server.getRequestCount());

        // Row 2 is the free Germany region, whose id is saved with a "free_" prefix.
        row(list, 2).performClick();
        RemoteConfigPrefs prefs = RemoteConfigPrefs.Companion.getInstance(activity);
        assertEquals("free_Germany", prefs.getNewCurrentRegion());
        assertEquals("DE", prefs.getCurrentCountry());
        assertEquals("Germany", prefs.getCurrentName());
        // The result Intent carries the whole region, gateway and credentials included.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("free_Germany", result.getString("_id"));
        assertEquals("Germany", result.getString("name"));
        assertEquals("192.0.2.30", result.getString("gateway"));
        assertEquals("freevpn", result.getString("username"));
        assertEquals("freevpn-pass", result.getString("password"));
        assertEquals("vpn.example.net", result.getString("remote_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vipRegionOpensPurchaseUnlessTheUserIsVip() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 8);

        // Row 3 is a VIP region: a non-VIP user gets the purchase screen and no result, and the
        // saved region keeps its starting value.
        row(list, 3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        RemoteConfigPrefs prefs = RemoteConfigPrefs.Companion.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("free_Optimal Location", prefs.getNewCurrentRegion());

        // Once the user is VIP, the same click returns the region like a free one and starts no
        // activity.
        prefs.setUserVip(true);
        row(list, 3).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("vip_United States", shadowOf(activity).getResultIntent().getStringExtra("_id"));
        assertEquals("198.51.100.10", shadowOf(activity).getResultIntent().getStringExtra("gateway"));
        assertEquals("vip_United States", prefs.getNewCurrentRegion());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position not laid out, so this only works
     * for rows on screen.
     */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper and sleeps 20 ms per round until the condition holds or ten seconds of
     * real time pass, then asserts it.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
