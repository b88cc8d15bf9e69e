package com.sec.free.vpn.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 *
 */
public class Inventory {
    /**
     * Keyed by product id. Adding details with an existing id replaces the earlier entry.
     */
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    /**
     * Keyed by sku. A later purchase of the same sku replaces the earlier one.
     */
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() { }

    /** Returns the listed details for an in-app product. */
    public SkuDetails getSkuDetails(String sku) {
        // Returns null when no details were added for the sku.
        return skuDetailsMap.get(sku);
    }

    /** Returns purchase information for a given product, or null if there is no purchase. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /** Returns whether or not there exists a purchase of the given product. */
    public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }

    /** Returns whether or not details about the given product are available. */
    public boolean hasSkuDetails(String sku) { return skuDetailsMap.containsKey(sku); }

    /**
     * Erase a purchase from the in-memory inventory.
     */
    public void erasePurchase(String sku) {
        // Does nothing if the sku has no purchase.
        if (purchaseMap.containsKey(sku)) purchaseMap.remove(sku);
    }

    public List<String> getPurchaseTokensForSku(String sku) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(sku)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    public List<String> getPurchaseKeys() {

        // Returns a copy, so changing the list does not change the inventory.
        return new ArrayList<String>(purchaseMap.keySet());
    }

    /** Get all purchases in the inventory */
    public List<Purchase> getAllPurchases() {
        // A copy of the stored purchases, in no particular order since the map is a HashMap.
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    /** Get all details in the inventory */
    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(skuDetailsMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getProductId(), d);
    }
    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
