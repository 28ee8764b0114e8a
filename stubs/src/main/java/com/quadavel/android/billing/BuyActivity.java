/*
 * Stand-in for the store app's buy screen (the store is another app and cannot be had here): it
 * answers with StandInStore's payment, unpaid (RESULT_CANCELED, response 1) unless a test made the
 * store take payments.
 */
package com.quadavel.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.GeneralSecurityException;

public class BuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String[] purchase;
        try {
            purchase = StandInStore.of(this).pay(request.getStringExtra("packageName"),
                    request.getStringExtra("sku"), request.getStringExtra("developerPayload"));
        } catch (GeneralSecurityException e) {
            purchase = null;
        }
        if (purchase == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase[0])
                    .putExtra("INAPP_DATA_SIGNATURE", purchase[1]));
        }
        finish();
    }
}
