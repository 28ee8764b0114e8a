/*
 * Stand-in for the store app's billing side (the store is another app and cannot be had here):
 * its products come from products.json beside it, the player's owned purchases are kept in
 * memory. Its buy screen (BuyActivity) answers unpaid: only a test's own call to acceptPayments,
 * with a key pair the test made, makes it take a payment and sign the purchase.
 */
package com.quadavel.android.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class StandInStore extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static StandInStore current;

    private final Context app;
    private final JSONArray products;
    /** Owned purchases by SKU: {purchase JSON, signature, purchase token}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private PrivateKey paymentKey;

    private StandInStore(Context app) {
        this.app = app;
        try (Scanner in = new Scanner(StandInStore.class.getResourceAsStream("products.json"), "UTF-8")) {
            products = new JSONArray(in.useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store of the device that the context runs on. */
    public static StandInStore of(Context context) {
        Context app = context.getApplicationContext();
        if (current == null || current.app != app) {
            current = new StandInStore(app);
        }
        return current;
    }

    /** For tests alone: the buy screen takes payments from now on, signing them with this key. */
    public void acceptPayments(PrivateKey signingKey) {
        paymentKey = signingKey;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = product(sku);
            if (product != null) {
                details.add(product.toString());
            }
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (product(sku) == null) {
            return answer(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return answer(ITEM_ALREADY_OWNED);
        }
        Intent buyScreen = new Intent(app, BuyActivity.class)
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle answer = answer(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, buyScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    /**
     * Called by the buy screen: the signed purchase {JSON, signature, token} when the store takes
     * payments, else null (unpaid).
     */
    String[] pay(String packageName, String sku, String developerPayload) throws GeneralSecurityException {
        if (paymentKey == null) {
            return null;
        }
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("orderId", "order-" + (owned.size() + 1));
        purchase.put("packageName", packageName);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", developerPayload);
        String token = "token-" + sku + "-" + System.nanoTime();
        purchase.put("purchaseToken", token);
        String json = new JSONObject(purchase).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(paymentKey);
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String[] signed = {json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), token};
        owned.put(sku, signed);
        return signed;
    }

    private JSONObject product(String sku) {
        for (int i = 0; i < products.length(); i++) {
            if (products.optJSONObject(i).optString("productId").equals(sku)) {
                return products.optJSONObject(i);
            }
        }
        return null;
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
