/*
 * Stand-in for the store's game-services SDK (see StandInServer): a failed connection, which the
 * sign-in screen resolves.
 */
package com.quadavel.android.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.quadavel.android.sdk.SignInActivity;

public class ConnectionResult {
    public String getStatusMessage() {
        return "SIGN_IN_REQUIRED";
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(activity, SignInActivity.class), requestCode);
    }
}
