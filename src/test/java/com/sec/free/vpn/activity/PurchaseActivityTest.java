/*
 * Drives the purchase screen under Robolectric. Each test opens the activity after the main looper
 * has drained, taps a plan button, and uses completeOrder to feed the store's result back into the
 * activity. PaidSwitch decides whether the store reports a paid order, and tearDown resets it so
 * the next test starts unpaid. VipStatus and RemoteConfigPrefs are then read to see what the
 * screen granted. completeOrder, idle and rateDialog are static so TryPurchaseActivityTest can
 * reuse them, and parsePrice and divide are also tested directly.
 */
package com.sec.free.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.android.vending.billing.BuyActivityStandIn;
import com.android.vending.billing.PaidSwitch;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.R;
import com.sec.free.vpn.activity.HomeActivity.HomeActivity;
import com.sec.free.vpn.user.VipStatus;
import java.math.BigDecimal;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @After
    public void tearDown() {
        // PaidSwitch is static, so it outlives a test; if it stayed true, the next test's orders
        // would come back paid.
        PaidSwitch.set(false);
    }

    /**
     * Runs every task queued on the paused main looper, so posted billing callbacks and dialog
     * shows happen before the assertions that follow.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the store's purchase screen for the order the activity opened and hands its result back; returns the order. */
    static JSONObject completeOrder(Activity activity, String sku) throws Exception {
        // Takes the pending startActivityForResult. Request code 1001 is the one the screen uses
        // for purchases, so any other code means a different flow was launched.
        IntentForResult order = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no purchase flow started", order);
        assertEquals(1001, order.requestCode);
        // The order JSON travels in the INAPP_PURCHASE_DATA extra and carries the product id and
        // the order id that a paid result must store.
        JSONObject data = new JSONObject(order.intent.getStringExtra("INAPP_PURCHASE_DATA"));
        assertEquals(sku, data.getString("productId"));
        // Creating the store activity with the same intent makes it set a result code and data.
        // These are passed to receiveResult, as the platform would do once the store finishes.
        Activity store = Robolectric.buildActivity(BuyActivityStandIn.class, order.intent).create().get();
        shadowOf(activity).receiveResult(order.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        idle();
        return data;
    }

    /**
     * Finds the rating dialog by its "Dialog" tag; null means the screen never showed it.
     */
    static DialogFragment rateDialog(AppCompatActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
    }

    private PurchaseActivity open() {
        idle(); // the application's billing setup finishes before the user gets here
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // A second idle lets work the activity posted during setup, such as filling in prices, run
        // before the views are read.
        idle();
        return activity;
    }

    @Test
    public void showsPricesPerMonthFromTheCatalogue() {
        PurchaseActivity activity = open();
        TextView month = activity.findViewById(R.id.month_price_text);
        TextView year = activity.findViewById(R.id.year_price_text);
        assertEquals(View.VISIBLE, month.getVisibility());
        assertEquals("$4.99/month", month.getText().toString());
        // $47.99 over 12 months is 3.999..., rounded half up.
        assertEquals("$4.00/month", year.getText().toString());
        // Once the prices are filled in, the year progress bar is gone and the save button shows.
        assertEquals(View.GONE, activity.findViewById(R.id.year_progressbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_button).getVisibility());
    }

    @Test
    public void unpaidPurchaseShowsPayFailedAndGrantsNoVip() throws Exception {
        PurchaseActivity activity = open();
        activity.findViewById(R.id.month_vip_button).performClick();
        completeOrder(activity, "free_vpn_per_month");
        // The store returns an unpaid result here, so the screen shows the pay-failed toast and
        // the stored order id stays empty.
        assertEquals(activity.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VipStatus.INSTANCE.isVip());
        assertEquals("", RemoteConfigPrefs.Companion.getInstance(activity).getPayOrderId());
        assertNull(rateDialog(activity));
    }

    @Test
    public void paidPurchaseSetsVipStoresOrderAndShowsDialog() throws Exception {
        // Set before opening, so the store answers this order as paid.
        PaidSwitch.set(true);
        PurchaseActivity activity = open();
        activity.findViewById(R.id.year_vip_button).performClick();
        JSONObject order = completeOrder(activity, "free_vpn_pre_year");
        assertTrue(VipStatus.INSTANCE.isVip());
        // The stored order id must equal the one in the order JSON, which shows the result data
        // was parsed.
        assertEquals(order.getString("orderId"), RemoteConfigPrefs.Companion.getInstance(activity).getPayOrderId());
        // No toast at all: a paid result must not also show the failure message.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Closing the dialog after a purchase closes the screen.
        rateDialog(activity).getDialog().findViewById(R.id.enjoy_button).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vipUserGetsTheDialogInsteadOfAPurchase() {
        PurchaseActivity activity = open();
        // VIP is set after the screen opens, so the check happens at the click, not at creation.
        VipStatus.INSTANCE.setVip(true);
        activity.findViewById(R.id.try_free).performClick();
        idle();
        // A VIP user starts no purchase flow. The dialog shows instead, and closing it opens
        // HomeActivity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        rateDialog(activity).getDialog().findViewById(R.id.enjoy_button).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parsePriceAndDivide() {
        PurchaseActivity activity = open();
        // Null and blank text both parse to zero instead of throwing.
        assertEquals(BigDecimal.ZERO, activity.parsePrice(null));
        assertEquals(BigDecimal.ZERO, activity.parsePrice(" \t "));
        // Catalogue prices are in micros: 4990000 divided by 1000000 at scale 2 gives 4.99, as the
        // second divide call shows.
        assertEquals(new BigDecimal("4990000"), activity.parsePrice("4990000"));
        // A currency sign in the text is not stripped, so parsing throws.
        assertThrows(NumberFormatException.class, () -> activity.parsePrice("4.99$"));
        // 1 / 8 is 0.125, and it becomes 0.13 at scale 2, so a tie rounds away from zero rather
        // than to even.
        assertEquals(new BigDecimal("0.13"), activity.divide(BigDecimal.ONE, new BigDecimal(8), 2));
        assertEquals(new BigDecimal("4.99"), activity.divide(new BigDecimal(4990000), new BigDecimal(1000000), 2));
        // A zero divisor throws even when written with scale, as 0.00, instead of giving zero.
        assertThrows(ArithmeticException.class, () -> activity.divide(BigDecimal.ONE, new BigDecimal("0.00"), 2));
    }
}
