// Stand-in for the Play Store's in-app billing service (com.android.vending), which is not served
// here; written from IabHelper's calls. Billing is supported, product details come from
// catalogue.json beside this file, nothing is owned, and a purchase ends unpaid. Only the test
// switch `paid`, which tests alone set, makes a purchase paid and owned.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingServiceStandIn extends Service {

    /** Test switch: set by tests only. While false every purchase ends unpaid. */
    static boolean paid;

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    /** Owned purchases of this store: {type, purchase JSON, signature}. */
    private final List<String[]> owned = new ArrayList<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (ids == null) {
                answer.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
                return answer;
            }
            ArrayList<String> details = new ArrayList<>();
            for (String id : ids) {
                JSONObject product = product(id, type);
                if (product != null) {
                    details.add(product.toString());
                }
            }
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        /**
         * Opens an order for the product. Unpaid (the switch off), the order comes back cancelled
         * and is not owned; paid, it is owned from now on.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            if (product(sku, type) == null) {
                answer.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
                return answer;
            }
            boolean isPaid = paid;
            String data;
            try {
                data = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", packageName)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", isPaid ? 0 : 1)
                        .put("developerPayload", developerPayload)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            String signature = sign(data);
            if (isPaid) {
                synchronized (owned) {
                    owned.add(new String[]{type, data, signature});
                }
            }
            // The store's purchase screen, which hands this outcome back to the caller.
            Intent buy = new Intent().setClassName(packageName, BuyActivityStandIn.class.getName());
            buy.putExtra(RESPONSE_CODE, isPaid ? RESULT_OK : RESULT_USER_CANCELED);
            buy.putExtra("INAPP_PURCHASE_DATA", data);
            buy.putExtra("INAPP_DATA_SIGNATURE", signature);
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putParcelable("BUY_INTENT", buy);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (owned) {
                for (String[] purchase : owned) {
                    if (purchase[0].equals(type)) {
                        try {
                            items.add(new JSONObject(purchase[1]).getString("productId"));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        data.add(purchase[1]);
                        signatures.add(purchase[2]);
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The catalogue entry for a product id of this type, or null. */
    private static JSONObject product(String productId, String type) {
        try (InputStream in = BillingServiceStandIn.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("catalogue.json is not on the class path");
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            JSONArray catalogue = new JSONArray(new String(text.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject product = catalogue.getJSONObject(i);
                if (product.getString("productId").equals(productId) && product.getString("type").equals(type)) {
                    return product;
                }
            }
            return null;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalogue.json unreadable", e);
        }
    }

    /** The stand-in holds no signing key: its signature is a SHA-256 digest of the data, Base64. */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
