/*
 * Prepares the application under test before MyApplication.onCreate runs. Static fields that
 * outlive one application are set back to their start values. The shadow application is told which
 * binder to return when the app binds the VPN state service and the billing service. vpnService is
 * kept static so tests can read what the app handed to that service, and startConfigServer points
 * the app's two URLs at a local ConfigServer.
 */
package com.sec.free.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import com.android.vending.billing.BillingServiceStandIn;
import com.sec.free.vpn.l.NetworkHelperKt;
import configserver.ConfigServer;
import java.io.IOException;
import org.robolectric.Robolectric;
import org.strongswan.android.logic.VpnStateService;

/**
 * The host's part, as Android does it: the bound services are registered before MyApplication.onCreate binds them.
 */
public class TestApplication extends MyApplication {
    public static VpnStateService vpnService;

    @Override
    public void onCreate() {
        // Each test gets a new application: the app's singletons would hold the last one.
        reset(com.lanvarix.AdManager.class, "instance", null);
        reset(com.lanvarix.ads.RemoteConfigPrefs.class, "instance", null);
        reset(com.lanvarix.ads.OrganicPrefs.class, "instance", null);
        reset(com.sec.free.vpn.manager.VpnServiceManager.class, "instance", null);
        reset(com.sec.free.vpn.manager.VpnServiceManager.class, "lastConnectTime", 0L);
        reset(com.sec.free.vpn.manager.VpnServiceManager.class, "lastState", VpnStateService.State.DISABLED);
        reset(com.sec.free.vpn.l.ConfigManager.class, "instance", null);
        reset(com.sec.free.vpn.j.Tracker.class, "instance", null);
        reset(app.billing.purchase.BillingManager.class, "state", 0);
        reset(com.sec.free.vpn.user.VipStatus.class, "cachedVip", false);
        reset(com.sec.free.vpn.billing.util.IabHelper.class, "instance", null);
        reset(com.sec.free.vpn.activity.HomeActivity.VpnStateServiceHelper.class, "lasConnectionStatus", 0);
        reset(com.sec.free.vpn.activity.HomeActivity.VpnStateServiceHelper.class, "activity", null);
        // These four classes each have static interstitialAd and canShow fields, which are set to
        // null and false here.
        for (Class<?> interstitial : new Class<?>[] {AHS.class, AdmobHelperAC.class, AdmobHelperAD.class, AdmobHelperBC.class}) {
            reset(interstitial, "interstitialAd", null);
            reset(interstitial, "canShow", false);
        }
        Intent vpn = new Intent(this, VpnStateService.class);
        // setupService creates the service through its lifecycle, and its onBind result is the
        // binder the app receives when it binds an intent for this component.
        vpnService = Robolectric.setupService(VpnStateService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(vpn,
                new ComponentName(this, VpnStateService.class), vpnService.onBind(vpn));
        // The registration is under the billing bind action and package; BillingManagerTest's
        // NoStoreApplication declares this action unbindable before it gets here.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName(this, BillingServiceStandIn.class), new BillingServiceStandIn().onBind(billing));
        super.onCreate();
    }

    /** Starts the config server stand-in and points the app's apiUrl and packageListUrl at it. */
    public static ConfigServer startConfigServer() throws IOException {
        ConfigServer server = new ConfigServer();
        server.start();
        NetworkHelperKt.setApiUrl(server.apiUrl());
        NetworkHelperKt.setPackageListUrl(server.packageListUrl());
        return server;
    }

    private static void reset(Class<?> owner, String field, Object value) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            // The null receiver requires each named field to be static. Any reflective failure,
            // such as a renamed field, stops the start with IllegalStateException instead of
            // leaving the old value in place.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
