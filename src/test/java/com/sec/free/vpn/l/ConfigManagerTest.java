/*
 * Tests the config download through ConfigManager.Companion.getInstance() against the local
 * ConfigServer. setUp starts the server, clears the cached id in OrganicPrefs, and adds a listener
 * that keeps each loaded config and counts errors. Its methods are synchronized because the fetch
 * reports from another thread. Each test waits until isDownloading is false, then checks the
 * listener calls, the parsed ConfigModel, what was written to RemoteConfigPrefs and OrganicPrefs,
 * and the server's request count.
 */
package com.sec.free.vpn.l;

import static com.sec.free.vpn.activity.LocationActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import com.lanvarix.ads.OrganicPrefs;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.model.ConfigModel;
import com.sec.free.vpn.TestApplication;
import configserver.ConfigServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private ConfigServer server;
    private Application app;
    /**
     * Filled by the listener from another thread and read only after waitFor returns.
     */
    private final List<ConfigModel> loaded = new ArrayList<>();
    private int errors;
    private final ConfigListener listener = new ConfigListener() {
        @Override public synchronized void onConfigLoaded(ConfigModel config) { loaded.add(config); }
        @Override public synchronized void onError() { errors++; }
    };

    @Before
    public void setUp() throws Exception {
        server = TestApplication.startConfigServer();
        app = RuntimeEnvironment.getApplication();
        // Cleared so the test can see the fetch set it from the server's country.
        OrganicPrefs.Companion.setCachedId("");
        ConfigManager.Companion.getInstance().addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void fetchFillsModelStoresItAndTellsListeners() {
        ConfigManager manager = ConfigManager.Companion.getInstance();
        // Nothing is stored before the first fetch, so the local load returns null.
        assertNull(manager.loadLocalConfig());
        manager.fetchCloudConfig();
        waitFor(() -> !manager.isDownloading());

        assertEquals(1, loaded.size());
        ConfigModel config = loaded.get(0);
        // The model handed to listeners is the same object the manager keeps.
        assertSame(config, manager.getConfig());
        assertEquals(8, config.region.size());
        assertEquals(3, config.freeRegion.size());
        assertEquals("free_Optimal Location", config.freeRegion.get(0).id);
        assertEquals("freevpn", config.a.u);
        assertEquals("vpn.example.net", config.a.r);

        RemoteConfigPrefs prefs = RemoteConfigPrefs.Companion.getInstance(app);
        // The raw JSON is stored, and loadLocalConfig later rebuilds the model from it.
        assertTrue(prefs.getRemoteConfig().contains("\"freeRegion\""));
        // The user country from the download is written to both RemoteConfigPrefs and
        // OrganicPrefs.
        assertEquals("US", prefs.getUserCountry());
        assertEquals("US", OrganicPrefs.Companion.getCachedId());
        // The ad show time is 1800, which matches info.showTime in the reloaded model.
        assertEquals(1800L, prefs.getShowAdTime());
        OrganicPrefs organic = OrganicPrefs.Companion.getInstance(app);
        assertTrue(organic.getResult().homeBannerShow);
        assertTrue(organic.getResultJson().contains("ca-app-pub-3940256099942544/6300978111"));

        // What was stored reads back as the same config.
        ConfigModel local = manager.loadLocalConfig();
        assertNotNull(local);
        assertEquals(8, local.region.size());
        assertEquals("vip_Japan", local.region.get(5).id);
        assertEquals("freevpn-pass", local.a.p);
        assertEquals(1800L, local.info.showTime);
    }

    @Test
    public void serverErrorTellsOnErrorAndALaterFetchWorks() {
        ConfigManager manager = ConfigManager.Companion.getInstance();
        // With a failing server, onError is called once, no config is loaded, and the prefs keep
        // their defaults: an empty config and the country "default".
        server.setFailing(true);
        manager.fetchCloudConfig();
        waitFor(() -> !manager.isDownloading());
        assertEquals(1, errors);
        assertEquals(0, loaded.size());
        assertEquals("", RemoteConfigPrefs.Companion.getInstance(app).getRemoteConfig());
        assertEquals("default", RemoteConfigPrefs.Companion.getInstance(app).getUserCountry());

        // An error does not block the manager: the next fetch succeeds, and the server counted
        // both requests.
        server.setFailing(false);
        manager.fetchCloudConfig();
        waitFor(() -> !manager.isDownloading());
        assertEquals(1, loaded.size());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void noNetworkReturnsAtOnce() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, fetchCloudConfig returns without starting a download, so
        // isDownloading is false at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        ConfigManager manager = ConfigManager.Companion.getInstance();
        manager.fetchCloudConfig();
        assertFalse(manager.isDownloading());
        manager.fetchDisallowedApps();
        // The sleep gives any background request time to reach the server; none did, and no
        // listener was called.
        Thread.sleep(300);
        assertEquals(0, server.getRequestCount());
        assertEquals(0, loaded.size() + errors);
    }

    @Test
    public void fetchDisallowedAppsStoresTheList() {
        ConfigManager.Companion.getInstance().fetchDisallowedApps();
        RemoteConfigPrefs prefs = RemoteConfigPrefs.Companion.getInstance(app);
        // The list arrives asynchronously and is stored as JSON text, so the package name is
        // matched with its quotes.
        waitFor(() -> !prefs.getDisallowApps().isEmpty());
        assertTrue(prefs.getDisallowApps().contains("\"com.android.vending\""));
    }
}
