/*
 * Unity player activity that owns the game-services connection lifecycle. onCreate builds an
 * ArioGameApiClient with itself as both the connection and failure callback and hands it to
 * ArioUnitySdkInterface. onStart connects and onStop disconnects through that interface. Results
 * reach Unity through ArioUnitySdkInterface.onSignInResult. A failure can instead start a
 * resolution screen, whose result returns in onActivityResult under RC_ARIO_AUTH and, on success,
 * leads to a new connect.
 */
package com.quadavel.unity.sdk.android;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.quadavel.android.sdk.common.ConnectionResult;
import com.quadavel.android.sdk.common.api.ArioGameApiClient;
import com.quadavel.android.sdk.games.Games;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The class that extends the unity player activity and adds functionality to it.
 */
public class ArioUnityPlayerActivity extends UnityPlayerActivity
        implements ArioGameApiClient.ConnectionCallbacks,
        ArioGameApiClient.OnConnectionFailedListener {

    private static final String TAG = "ArioUnityPlayerActivity";
    /**
     * Request codes for activity results. Only RC_ARIO_AUTH triggers any work; the other two just
     * log when their screens return.
     */
    private static final int RC_ARIO_AUTH = 9001;
    private static final int REQUEST_ACHIEVEMENTS = 9002;
    private static final int REQUEST_LEADERBOARD = 9003;
    /**
     * When true, onConnectionFailed reports a failed sign-in instead of starting another
     * resolution. onActivityResult resets it to false.
     */
    private boolean mResolvingConnectionFailure = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        ArioGameApiClient apiClient = new ArioGameApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        // The client is registered here in onCreate, which Android always runs before onStart
        // calls connectToArio.
        ArioUnitySdkInterface.init(apiClient);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        ArioUnitySdkInterface.connectToArio();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();

        // Disconnecting in onStop pairs with connecting in onStart, so the connection is only held
        // while the activity is started.
        ArioUnitySdkInterface.disconnectFromArio();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected() called. Sign in successful!");

        ArioUnitySdkInterface.onSignInResult(true);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect.");
        // A suspended connection is reconnected at once without telling Unity. The next
        // onConnected or onConnectionFailed reports the result.
        ArioUnitySdkInterface.connectToArio();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed() called, result: " + connectionResult.getStatusMessage());

        if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed() ignoring connection failure; already resolving.");

            ArioUnitySdkInterface.onSignInResult(false);
            return;
        }

        Log.d(TAG, "onConnectionFailed() called, "
                + "isSigninInProgress: " + ArioUnitySdkInterface.isSigninInProgress() + " / "
                + "isAutoStartSignInFlow: " + ArioUnitySdkInterface.isAutoStartSignInFlow());

        // Resolution is tried only for a sign-in already in progress or the automatic sign-in
        // flow. Both flags are cleared first, so the next failure is reported instead of resolved
        // again.
        if (ArioUnitySdkInterface.isSigninInProgress()
                || ArioUnitySdkInterface.isAutoStartSignInFlow()) {
            ArioUnitySdkInterface.setAutoStartSignInFlow(false);
            ArioUnitySdkInterface.setSigninInProgress(false);
            try {
                connectionResult.startResolutionForResult(this, RC_ARIO_AUTH);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                ArioUnitySdkInterface.onSignInResult(false);
            }
        } else {
            ArioUnitySdkInterface.onSignInResult(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // RESULT_OK reconnects and leaves success to onConnected. Any other response code reports
        // failure immediately.
        if (requestCode == RC_ARIO_AUTH) {
            Log.d(TAG, "onActivityResult with requestCode == RC_ARIO_AUTH, responseCode="
                    + responseCode + ", intent=" + intent);
            ArioUnitySdkInterface.setSigninInProgress(false);

            mResolvingConnectionFailure = false;
            if (responseCode == RESULT_OK) {
                Log.d(TAG, "Ario auth success, connecting to Ario service...");
                ArioUnitySdkInterface.connectToArio();
            } else {
                Log.d(TAG, "Ario auth failed");
                ArioUnitySdkInterface.onSignInResult(false);
            }
        }
        if (requestCode == REQUEST_ACHIEVEMENTS)
            Log.d(TAG, "Achievements Presentation Done");
        if (requestCode == REQUEST_LEADERBOARD)
            Log.d(TAG, "LeaderBoard Presentation Done");
    }
}
