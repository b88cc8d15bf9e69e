package com.sec.free.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import com.android.vending.billing.BillingServiceStandIn;
import org.robolectric.Robolectric;
import org.strongswan.android.logic.VpnStateService;

/**
 * The host's part, as Android does it: the bound services are registered before MyApplication.onCreate binds them.
 */
public class TestApplication extends MyApplication {
    public static VpnStateService vpnService;

    @Override
    public void onCreate() {
        Intent vpn = new Intent(this, VpnStateService.class);
        vpnService = Robolectric.setupService(VpnStateService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(vpn,
                new ComponentName(this, VpnStateService.class), vpnService.onBind(vpn));
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName(this, BillingServiceStandIn.class), new BillingServiceStandIn().onBind(billing));
        super.onCreate();
    }
}
