/*
 * Tests the trial offer screen with the helpers from PurchaseActivityTest. Skip and back both lead
 * to HomeActivity. Continue orders the three-day trial: the first order fails, and with PaidSwitch
 * on the second grants VIP and stores the order id, then closing the rating dialog goes home.
 */
package com.sec.free.vpn.activity;

import static com.sec.free.vpn.activity.PurchaseActivityTest.completeOrder;
import static com.sec.free.vpn.activity.PurchaseActivityTest.idle;
import static com.sec.free.vpn.activity.PurchaseActivityTest.rateDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.android.vending.billing.PaidSwitch;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.R;
import com.sec.free.vpn.activity.HomeActivity.HomeActivity;
import com.sec.free.vpn.user.VipStatus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TryPurchaseActivityTest {

    @After
    public void tearDown() {
        // Resets the static paid flag so later tests see unpaid orders.
        PaidSwitch.set(false);
    }

    private static TryPurchaseActivity open() {
        TryPurchaseActivity activity = Robolectric.buildActivity(TryPurchaseActivity.class).setup().get();
        // Drains the tasks the activity posted while it was set up.
        idle();
        return activity;
    }

    /**
     * Checks both that HomeActivity was started next and that this screen is finishing.
     */
    private static void assertWentHome(TryPurchaseActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipAndBackGoHome() {
        TryPurchaseActivity skipped = open();
        skipped.findViewById(R.id.skip_button).performClick();
        assertWentHome(skipped);

        TryPurchaseActivity left = open();
        // Back leads home just as skip does, rather than only closing the screen.
        left.onBackPressed();
        assertWentHome(left);
    }

    @Test
    public void continueBuysTheThreeDayTrial() throws Exception {
        TryPurchaseActivity activity = open();
        activity.findViewById(R.id.continue_button).performClick();
        completeOrder(activity, "free_vpn_try_free_3_days");
        // The first order comes back unpaid: a failure toast, no VIP, no dialog.
        assertEquals(activity.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VipStatus.INSTANCE.isVip());
        assertNull(rateDialog(activity));

        // The same activity takes a second order, so a failed result leaves the continue button
        // working.
        PaidSwitch.set(true);
        activity.findViewById(R.id.continue_button).performClick();
        JSONObject order = completeOrder(activity, "free_vpn_try_free_3_days");
        assertTrue(VipStatus.INSTANCE.isVip());
        assertEquals(order.getString("orderId"), RemoteConfigPrefs.Companion.getInstance(activity).getPayOrderId());
        // After a paid trial, closing the dialog goes home; on PurchaseActivity it only finishes
        // the screen.
        rateDialog(activity).getDialog().findViewById(R.id.enjoy_button).performClick();
        idle();
        assertWentHome(activity);
    }
}
