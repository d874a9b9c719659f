/*
 * Parses one purchase record from the store's JSON into final fields when the object is built,
 * then serves them through plain getters and a short text form.
 */
package com.ixdalio.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the user owns, read from the store's purchase data (JSON).
 */
public class Purchase {
    final String itemType;
    final String sku;
    final long purchaseTime;
    final String developerPayload;
    final String token;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        // getString throws JSONException when productId is missing, so construction fails, while
        // the opt reads below fall back to 0 or an empty string.
        this.sku = o.getString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + " sku:" + sku + " time:" + purchaseTime + ")";
    }
}
