/*
 * Parses the SKU, token and payload from one purchase's JSON. Malformed JSON throws JSONException,
 * while a missing field becomes an empty string through optString.
 */
package com.quadavel.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, from the purchase data that the store's billing service signed.
 */
public class Purchase {
    String mSku;
    String mToken;
    String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        // consumeAsync sends this token to the store to consume the purchase.
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
}
