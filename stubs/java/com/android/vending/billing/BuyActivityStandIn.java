// Stand-in for the Play Store's purchase screen (com.android.vending), which is not served here;
// written from IabHelper's purchase flow. It hands back the outcome of the order that
// BillingServiceStandIn.getBuyIntent opened: RESPONSE_CODE, INAPP_PURCHASE_DATA and
// INAPP_DATA_SIGNATURE, as RESULT_OK when paid and RESULT_CANCELED when not.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivityStandIn extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent order = getIntent();
        boolean isPaid = order.getIntExtra("RESPONSE_CODE", 1) == 0;
        setResult(isPaid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(order));
        finish();
    }
}
