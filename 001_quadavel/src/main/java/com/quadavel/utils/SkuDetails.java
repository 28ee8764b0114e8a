/*
 * Keeps one item's raw JSON and parses its SKU and price. Invalid JSON throws JSONException, and a
 * missing field becomes an empty string.
 */
package com.quadavel.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one item; toString() gives them as the store's JSON.
 */
public class SkuDetails {
    String mJson;
    String mSku;
    String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // The raw string is kept so that toString returns exactly what the store sent.
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }
    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    @Override
    public String toString() { return mJson; }
}
