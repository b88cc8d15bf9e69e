package com.sec.free.vpn.viewmodel;

import static com.sec.free.vpn.activity.HomeActivity.HomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.sec.free.vpn.TestApplication;
import com.sec.free.vpn.l.ConfigManager;
import configserver.ConfigServer;
import java.util.ArrayList;
import java.util.List;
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
            Application app = RuntimeEnvironment.getApplication();
            ConnectViewModel model = new ConnectViewModel(app);
            model.init(app);
            model.loadConfig(false);
            List<State> states = new ArrayList<>();
            model.getStateLiveData().observeForever(states::add);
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
}
