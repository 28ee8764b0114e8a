/*
 * Stand-in for the store's sign-in screen (part of the store app, which cannot be had here): it
 * signs the player in and returns RESULT_OK.
 */
package com.quadavel.android.sdk;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StandInServer.of(this).signedIn = true;
        setResult(RESULT_OK);
        finish();
    }
}
