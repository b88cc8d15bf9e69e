/*
 * Holds store product details parsed from a JSON string and lets them travel in a Parcel. The JSON
 * constructors read each field with optString, so a missing key gives an empty string, while
 * malformed JSON throws JSONException. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them.
 */
package com.sec.free.vpn.billing.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails implements Parcelable
{
    /**
     * The type given by the caller, which may differ from skuType, the "type" value read from the
     * JSON.
     */
    String itemType;
    String productId;
    String skuType;
    String price;
    String title;
    String description;
    /**
     * Kept as the raw string from the JSON, not parsed into a number.
     */
    String priceAmountMicros;
    String originalJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Treats the product as the "inapp" type when no type is given.
        this("inapp", jsonSkuDetails);
    }
    public SkuDetails(String skuType, String jsonSkuDetails) throws JSONException {
        this.itemType = skuType;
        this.originalJson = jsonSkuDetails;
        JSONObject o = new JSONObject(this.originalJson);
        this.productId = o.optString("productId");
        this.skuType = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
        this.priceAmountMicros = o.optString("price_amount_micros");
    }
    public String getDescription() {
        return description;
    }
    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }
    public String getPrice() {
        return price;
    }
    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return skuType;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + originalJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemType);
        dest.writeString(productId);
        dest.writeString(skuType);
        dest.writeString(price);
        dest.writeString(title);
        dest.writeString(description);
        // originalJson comes before priceAmountMicros here and is read in the same slot below;
        // reordering either side alone would shift every later value into the wrong field.
        dest.writeString(originalJson);
        dest.writeString(priceAmountMicros);
    }

    /**
     * Fields come straight from the Parcel, with no JSON parsing, so originalJson is not checked
     * against them.
     */
    protected SkuDetails(Parcel in) {
        itemType = in.readString();
        productId = in.readString();
        skuType = in.readString();
        price = in.readString();
        title = in.readString();
        description = in.readString();
        originalJson = in.readString();
        priceAmountMicros = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays of them on the
     * receiving side.
     */
    public static final Parcelable.Creator<SkuDetails> CREATOR = new Parcelable.Creator<SkuDetails>() {
        @Override
        public SkuDetails createFromParcel(Parcel source) {
            return new SkuDetails(source);
        }

        @Override
        public SkuDetails[] newArray(int size) {
            return new SkuDetails[size];
        }
    };
}
