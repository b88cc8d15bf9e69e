/*
 * Checks the region picker against config data. The first test downloads config from the local
 * ConfigServer through ConfigManager, opens RegionActivity, and clicks a free region to check what
 * it writes to RemoteConfigPrefs and what it returns. The second test writes a JSON string
 * straight into the prefs. Both wait on the RecyclerView with LocationActivityTest.waitFor,
 * because rows are bound after setup returns.
 */
package com.sec.free.vpn.activity;

import static com.sec.free.vpn.activity.LocationActivityTest.row;
import static com.sec.free.vpn.activity.LocationActivityTest.text;
import static com.sec.free.vpn.activity.LocationActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.R;
import com.sec.free.vpn.l.ConfigManager;
import com.sec.free.vpn.TestApplication;
import configserver.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class RegionActivityTest {
    @Test
    public void listsFreeRegionsFromTheStoredConfigAndAClickReturnsTheRegion() throws Exception {
        ConfigServer server = TestApplication.startConfigServer();
        try {
            ConfigManager manager = ConfigManager.Companion.getInstance();
            // The fetch runs off the main thread; waiting until isDownloading is false ensures the
            // config is stored before the activity reads it.
            manager.fetchCloudConfig();
            waitFor(() -> !manager.isDownloading());

            RegionActivity activity = Robolectric.buildActivity(RegionActivity.class).setup().get();
            TabLayout tabs = activity.findViewById(R.id.tablayout);
            assertEquals(2, tabs.getTabCount());
            assertEquals("Free Servers", tabs.getTabAt(0).getText().toString());
            RecyclerView list = activity.findViewById(R.id.free_recyclerView);
            // The server config has three free regions, the same count ConfigManagerTest checks.
            waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
            // Only the single fetch reached the server, so the activity used the stored config
            // rather than downloading again.
            assertEquals(1, server.getRequestCount());
            assertEquals("United States", text(row(list, 1), R.id.region_title));
            // Free regions hide the VIP label.
            assertEquals(View.GONE, row(list, 1).findViewById(R.id.vip_text).getVisibility());

            row(list, 1).performClick();
            RemoteConfigPrefs prefs = RemoteConfigPrefs.Companion.getInstance(activity);
            // The region id is stored with its "free_" prefix, while the country code and display
            // name are stored on their own.
            assertEquals("free_United States", prefs.getNewCurrentRegion());
            assertEquals("US", prefs.getCurrentCountry());
            assertEquals("United States", prefs.getCurrentName());
            // The activity hands the chosen region's id and connection data back to its caller,
            // then finishes.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals("free_United States", result.getStringExtra("_id"));
            assertEquals("192.0.2.20", result.getStringExtra("gateway"));
            assertEquals("freevpn", result.getStringExtra("username"));
            assertTrue(activity.isFinishing());
        } finally {
            // Shut down in finally, so a failing assertion does not leave the server running.
            server.shutdown();
        }
    }

    @Test
    public void aRegionWhoseCountryHasNoNameStringIsListedWithItsName() {
        // Stored config with one free region whose country has no name string in the resources.
        RemoteConfigPrefs.Companion.getInstance(RuntimeEnvironment.getApplication()).setRemoteConfig(
                "{\"freeRegion\":[{\"id\":\"free_France\",\"vip\":false,\"country\":\"FR\",\"name\":\"France\"}]}");
        RegionActivity activity = Robolectric.buildActivity(RegionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.free_recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        // The subtitle falls back to the region's own name from the config.
        assertEquals("France", text(row(list, 0), R.id.region_sub_title));
    }
}
