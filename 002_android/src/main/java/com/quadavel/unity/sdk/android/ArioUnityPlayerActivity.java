/*
 * Hosts the Unity player and ties the game API client's lifecycle to the activity's lifecycle.
 * onCreate builds the client with this activity as its connection and failure listener and hands
 * it to ArioUnitySdkInterface, so onStart and onStop connect and disconnect through that shared
 * static holder. A successful connection is reported to Unity through
 * ArioUnitySdkInterface.onSignInResult. A failed connection may start the client's sign-in
 * resolution screen, whose result returns in onActivityResult and triggers a reconnect on success.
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

public class ArioUnityPlayerActivity extends UnityPlayerActivity
		implements ArioGameApiClient.ConnectionCallbacks, ArioGameApiClient.OnConnectionFailedListener {


	private static final String TAG = "ArioUnityPlayerActivity";

	/**
	 * Checked first in onConnectionFailed, which returns early while it is true; onActivityResult
	 * resets it to false.
	 */
	private boolean mResolvingConnectionFailure = false;

	/**
	 * Starts true so the first connection failure after creation, for example the one from the
	 * automatic connect in onStart, opens the sign-in screen without a request from Unity. It is
	 * cleared when that happens, so later failures open the screen only if signIn has set
	 * mSigninInProgress.
	 */
	private boolean mAutoStartSignInFlow = true;

	/**
	 * The request code is matched in onActivityResult to recognise the sign-in resolution result.
	 * The other two codes repeat the values ArioUnitySdkInterface uses when it opens the
	 * achievement and leaderboard screens; here they only select a log message.
	 */
	private static final int RC_ARIO_AUTH = 9001;
	private static final int REQUEST_ACHIEVEMENTS = 9002;
	private static final int REQUEST_LEADERBOARD = 9003;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		// Create the Ario API client with access to Games


		ArioGameApiClient apiClient = new ArioGameApiClient.Builder(this)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();


		// Must run before onStart, because connectToArio calls the client stored here without a
		// null check.
		ArioUnitySdkInterface.init(apiClient);

	}


	@Override
	protected void onStart() {
		Log.d(TAG, "onStart()");
		super.onStart();
		// Connect the client.
		ArioUnitySdkInterface.connectToArio();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();

		ArioUnitySdkInterface.disconnectFromArio();
	}


	@Override
	public void onConnected(Bundle connectionHint) {
		// The player is signed in. You can immediately start using API features.
		Log.d(TAG, "onConnected() called. Sign in successful!");
		// Sends "1" to Unity only if signIn has already bound a GameObject and callback name;
		// otherwise the result is logged and dropped.
		ArioUnitySdkInterface.onSignInResult(true);

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Attempt to reconnect
		Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect.");
		ArioUnitySdkInterface.connectToArio();

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		Log.d(TAG, "onConnectionFailed() called, result: " + connectionResult.getStatusMessage());

		if (mResolvingConnectionFailure) {
			// Already resolving.
			Log.d(TAG, "onConnectionFailed() ignoring connection failure; already resolving.");
			return;
		}

		// Launch the sign-in flow if requested or if auto sign-in is enabled.
		if (ArioUnitySdkInterface.mSigninInProgress

				|| mAutoStartSignInFlow) {
			// Both flags are cleared before the screen opens, so a second failure arriving
			// meanwhile does not start another resolution unless signIn is called again.
			mAutoStartSignInFlow = false;
			ArioUnitySdkInterface.mSigninInProgress = false;


			try {
				// The outcome comes back to onActivityResult under RC_ARIO_AUTH.
				connectionResult.startResolutionForResult(this, RC_ARIO_AUTH);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}

		}

	}


	@Override
	protected void onActivityResult(int requestCode, int responseCode,
	                                Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);

		if (requestCode == RC_ARIO_AUTH) {

			Log.d(TAG, "onActivityResult with requestCode == RC_ARIO_AUTH, responseCode="
					+ responseCode + ", intent=" + intent);

			ArioUnitySdkInterface.mSigninInProgress = false;
			mResolvingConnectionFailure = false;
			if (responseCode == RESULT_OK) {

				Log.d(TAG, "Ario auth success, connecting to Ario service...");
				// Reconnects after a successful resolution; the new attempt ends in onConnected or
				// onConnectionFailed.
				ArioUnitySdkInterface.connectToArio();
			} else {
				Log.d(TAG, "Ario auth failed");
			}


		}


		if (requestCode == REQUEST_ACHIEVEMENTS) {
			Log.d(TAG, "Achievements Presentation Done");
		}

		if (requestCode == REQUEST_LEADERBOARD) {
			Log.d(TAG, "LeaderBoard Presentation Done");
		}


	}


}
