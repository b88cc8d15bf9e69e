package com.sec.free.vpn.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order, parsed from the purchase JSON the store returns together with its signature.
 */
public class Purchase {
    /** purchaseState of an order that is paid. */
    static final int PURCHASE_STATE_PURCHASED = 0;

    String itemType;
    String orderId;
    String packageName;
    String sku;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String token;
    String originalJson;
    String signature;

    /**
     * The JSON must be an object holding purchaseState, or a JSONException is thrown; other
     * missing keys become empty strings or 0.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.purchaseState = o.getInt("purchaseState");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.optString("purchaseToken");
        this.signature = signature;
    }

    public String getItemType() { return itemType; }

    public String getOrderId() { return orderId; }

    public String getSku() { return sku; }

    public int getPurchaseState() { return purchaseState; }
}
