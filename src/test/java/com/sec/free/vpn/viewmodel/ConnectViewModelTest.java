package com.sec.free.vpn.viewmodel;

import static com.sec.free.vpn.activity.HomeActivity.HomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sec.free.vpn.TestApplication;
import com.sec.free.vpn.l.ConfigManager;
import configserver.ConfigServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.logic.VpnStateService.State;

@RunWith(RobolectricTestRunner.class)
public class ConnectViewModelTest {
    @Test
    public void vipIdsAreFoundInRegionsFreeIdsInFreeRegionsAndAMissingOneFetchesAConfig() throws Exception {
        ConfigServer server = TestApplication.startConfigServer();
        try {
            ConfigManager.Companion.getInstance().fetchCloudConfig();
            waitFor(() -> !ConfigManager.Companion.getInstance().isDownloading());
            List<State> states = new ArrayList<>();
            ConnectViewModel model = startedModel(states);
            shadowOf(Looper.getMainLooper()).idle();

            server.setFailing(true);
            model.applyOptions("vip_Atlantis", null);
            model.startConnect();
            waitFor(() -> !ConfigManager.Companion.getInstance().isDownloading());
            assertTrue(states.toString(), states.contains(State.FEATCH_CONFIG));
            assertNull(TestApplication.vpnService.getProfileInfo());
            assertEquals(2, server.getRequestCount());

            model.applyOptions("vip_Japan", null);
            model.startConnect();
            waitFor(() -> TestApplication.vpnService.getState() == State.CONNECTED);
            assertEquals("198.51.100.30", TestApplication.vpnService.getProfileInfo().getString("gateway"));
            assertEquals("JP", model.getCountry());

            model.applyOptions("free_Germany", null);
            model.startConnect();
            waitFor(() -> "192.0.2.30".equals(TestApplication.vpnService.getProfileInfo().getString("gateway"))
                    && TestApplication.vpnService.getState() == State.CONNECTED);
            assertEquals("Germany", TestApplication.vpnService.getProfileInfo().getString("name"));
            assertEquals("DE", model.getCountry());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aFreshConfigWithoutTheRegionEndsTheAttemptAndAConnectIsReportedWithItsCounts() throws Exception {
        MockWebServer influx = new MockWebServer();
        influx.enqueue(new MockResponse().setResponseCode(204));
        influx.start();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("update_influx", true);
        // the address of the metrics server comes from remote config
        defaults.put("", "http://" + influx.getHostName() + ":" + influx.getPort());
        Task<Void> set = FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        waitFor(set::isComplete);
        ConfigServer server = TestApplication.startConfigServer();
        try {
            List<State> states = new ArrayList<>();
            ConnectViewModel model = startedModel(states);
            waitFor(() -> model.getConfigLiveData().getValue() != null);

            // the config fetched for a region it doesn't hold ends the attempt: no fetching again
            model.applyOptions("vip_Atlantis", null);
            model.startConnect();
            waitFor(() -> states.contains(State.FEATCH_CONFIG) && states.get(states.size() - 1) == State.DISABLED);
            int requests = server.getRequestCount();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(requests, server.getRequestCount());
            assertEquals(State.DISABLED, model.getStateLiveData().getValue());

            model.applyOptions("vip_Japan", null);
            model.startConnect();
            waitFor(() -> TestApplication.vpnService.getState() == State.CONNECTED);
            RecordedRequest sent = influx.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/write?db=connect", sent.getPath());
            String line = sent.getBody().readUtf8();
            assertTrue(line, line.startsWith("connect2,host=198.51.100.30,region=Japan,"));
            assertTrue(line, line.endsWith(" click=1,success=1,failed=0,failed_detail=0"));
        } finally {
            server.shutdown();
            influx.shutdown();
        }
    }

    /** A model set up as the home screen sets it up, with its states recorded. */
    private static ConnectViewModel startedModel(List<State> states) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectViewModel model = new ConnectViewModel(app);
        model.init(app);
        model.loadConfig(false);
        model.getStateLiveData().observeForever(states::add);
        return model;
    }
}
