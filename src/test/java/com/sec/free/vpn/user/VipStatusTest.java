package com.sec.free.vpn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.vending.billing.PaidSwitch;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.R;
import com.sec.free.vpn.activity.PurchaseActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipStatusTest {

    @After
    public void tearDown() {
        PaidSwitch.set(false);
    }

    private static List<String> check() {
        List<String> results = new ArrayList<>();
        VipStatus.INSTANCE.checkVip(new VipCallback() {
            @Override
            public void onVipCheckResult(boolean isVip) {
                results.add("vip " + isVip);
            }

            @Override
            public void onVipCheckFailed(String reason) {
                results.add("failed " + reason);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void checkVipFollowsTheStoresPurchases() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A stale flag with nothing bought is cleared.
        RemoteConfigPrefs.Companion.getInstance(activity).setUserVip(true);
        assertEquals(List.of("vip false"), check());
        assertFalse(VipStatus.INSTANCE.isVip());

        // Paid in the store, but the result never reached the app: the check finds it.
        PaidSwitch.set(true);
        activity.findViewById(R.id.month_vip_button).performClick();
        assertFalse(VipStatus.INSTANCE.isVip());
        assertEquals(List.of("vip true"), check());
        assertTrue(VipStatus.INSTANCE.isVip());
    }
}
