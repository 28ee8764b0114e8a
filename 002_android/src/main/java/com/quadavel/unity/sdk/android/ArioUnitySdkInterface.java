/*
 * Keeps a static bridge between the Java game API client and Unity scripts, with state shared
 * across all calls: the client set by init, the target GameObject name and the callback method
 * names. The sign-in, sign-out and achievement methods first store the GameObject and callback
 * name they receive, then start an asynchronous client call. When that call completes, the result
 * goes back to Unity through UnitySendMessage as "1"/"0" or an achievement string. init must run
 * before any method that uses the client; only isConnetedToArio tolerates a null client.
 */
package com.quadavel.unity.sdk.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.quadavel.android.sdk.common.api.ArioGameApiClient;
import com.quadavel.android.sdk.common.api.ResultCallback;
import com.quadavel.android.sdk.common.api.Status;
import com.quadavel.android.sdk.games.Games;
import com.quadavel.android.sdk.games.achievement.UnityAchievements;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;

public class ArioUnitySdkInterface {

    private static final String TAG = "ArioUnitySdkInterface";


    private static final int REQUEST_ACHIEVEMENTS = 9002;
    private static final int REQUEST_LEADERBOARD = 9003;

    /**
     * Set once by init. Every method except isConnetedToArio dereferences it directly.
     */
    private static ArioGameApiClient apiClient;


    /**
     * Receives every message sent to Unity; while it is empty, all callbacks are dropped. Each
     * call to loadAchievement, signIn or signOut overwrites it, so the last caller's object wins.
     */
    private static String arioGameObject = "";

    /**
     * Names of methods on arioGameObject. Each stays null until the matching Unity-facing method
     * sets it.
     */
    static String onConnectedToArioUnityCallbackName = null;
    static String onDisconnectedFromArioUnityCallbackName = null;
    static String onGetDesiredAchievementUnityCallbackName = null;


    /**
     * Set by signIn before it connects. The activity's onConnectionFailed reads it to decide
     * whether to open the sign-in screen, and it is cleared there, in onActivityResult and in
     * signOut.
     */
    static boolean mSigninInProgress = false;

    public static void init(ArioGameApiClient apiClient) {
        ArioUnitySdkInterface.apiClient = apiClient;
    }

    public static void connectToArio() {
        Log.d(TAG, "Ario api client connect() called");
        // Asynchronous; the outcome arrives through the activity's onConnected or
        // onConnectionFailed.
        apiClient.connect();

    }

    public static void disconnectFromArio() {
        Log.d(TAG, "disconnectFromArio called");
        // Disconnect is skipped when the client is not connected.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public static void onSignInResult(boolean didAuth) {
        Log.d(TAG, "onSignInResult called");
        signInUnityCallback(didAuth);
    }

    private void loadAllAchievements(String onAchievementsLoaded, String APP_ID) {
        Log.d(TAG, "Load all achievements is not supported yet for Unity, try showAllAchievements(APP_ID)");
    }

    public static void loadAchievement(String gameObject, String onGetDesiredAchFunc, final String achievementID, String APP_ID) {

        Log.d(TAG, "loadAchievement called");
        arioGameObject = gameObject;
        onGetDesiredAchievementUnityCallbackName = onGetDesiredAchFunc;
        // The boolean is passed through unchanged. The result callback runs later, after this
        // method has returned.
        Games.UnityAchievements.load(apiClient, false, APP_ID).setResultCallback(new ResultCallback<UnityAchievements.LoadAchievementsResult>() {

            @Override
            public void onResult(UnityAchievements.LoadAchievementsResult loadAchievementsResult) {


                // Every entry whose id equals achievementID is sent to Unity, so duplicates
                // produce several messages. When nothing matches, Unity receives no message at
                // all.
                for (int index = 0; index < loadAchievementsResult.getAchievements().getCount(); index++) {
                    if (loadAchievementsResult.getAchievements().get(index).getAchievementId().equals(achievementID)) {
                        Log.d(TAG, " Ive found the ID");

                        // Unity receives the achievement object's toString text, not a structured
                        // conversion.
                        getAchievementUnityCallback(loadAchievementsResult.getAchievements().get(index).toString());

                    }
                }


            }

        });


    }

    public static void signIn(String gameObject, String onConnectedListenerName) {

        Log.d(TAG, "loadAchievement called");
        arioGameObject = gameObject;
        onConnectedToArioUnityCallbackName = onConnectedListenerName;
        // start the asynchronous sign in flow, or tell Unity at once that it is signed in
        if (!apiClient.isConnected()) {
            // Must be set before connect so that a failure opens the sign-in screen even after the
            // activity's one automatic attempt has been used.
            mSigninInProgress = true;
            apiClient.connect();
        } else {
            signInUnityCallback(true);
        }

    }

    public static void signOut(String gameObject, String onSignOutListenerName) {

        Log.d(TAG, "loadAchievement called");
        arioGameObject = gameObject;
        onDisconnectedFromArioUnityCallbackName = onSignOutListenerName;


        // Cleared so a connection failure after sign-out does not reopen the sign-in screen.
        mSigninInProgress = false;

        // Sign the user out of Ario games; Unity hears the outcome
        Games.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                // Runs asynchronously once the sign-out request completes and reports the status
                // as "1" or "0".
                signOutUnityCallback(status.isSuccess());
            }
        });

        // Disconnect the client
        apiClient.disconnect();
    }

    public static void unlockAchievement(String achievementID, String APP_KEY) {
        Log.d(TAG, " Unlocking the achievement : " + achievementID);
        Games.UnityAchievements.unlock(apiClient, achievementID, APP_KEY);
    }

    public static void incrementAchievement(String achievementID, final int incrementNumber, String APP_KEY) {
        Log.d(TAG, " Incrementin the achievement : " + achievementID);
        Games.UnityAchievements.increment(apiClient, achievementID, incrementNumber, APP_KEY);

    }

    public static void showAllAchievements(final String APP_ID) {
        Log.d(TAG, "Show All Achievments in other Intent ");
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityAchievements.getAchievementsIntent(apiClient, APP_ID),
                REQUEST_ACHIEVEMENTS);

    }

    public static void submitScore(String leaderboardID, String scoreString, String APP_ID, String APP_KEY) {
        long score = 0;
        try {
            // Text such as "1500" gives 1500. Non-numeric text like "12a", or a value outside the
            // long range, throws, is caught here, and leaves score at 0, so 0 is submitted.
            score = Long.parseLong(scoreString);
        } catch (Exception e) {
            Log.e(TAG, "score is not long");
            e.printStackTrace();
        }
        Log.d(TAG, "Submit score String " + scoreString + " and score Long " + score + "in leaderboard with id " + leaderboardID);
        Games.UnityLeaderBoards.submitScore(apiClient, leaderboardID, score, APP_ID, APP_KEY);

    }

    /**
     * Show the leaderboard UI with the correct leaderboard selected.
     *
     * @param leaderboardId The ID of the leaderboard to display.
     */
    public static void showLeaderboard(String leaderboardId, String APP_ID) {
        Log.d(TAG, "Show Leaderboard with Id " + leaderboardId + " in other Intent");
        // This screen and showAllLeaderboards use the same request code, so a returned result
        // cannot tell them apart.
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityLeaderBoards.getLeaderboardIntent(apiClient, leaderboardId, APP_ID),
                REQUEST_LEADERBOARD);

    }

    /**
     * Show all leaderboards
     */
    public static void showAllLeaderboards(String APP_ID) {
        Log.d(TAG, "Show All leaderboard other Intent");
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityLeaderBoards.getAllLeaderboardsIntent(apiClient, APP_ID),
                REQUEST_LEADERBOARD);

    }

    public static boolean isConnetedToArio() {
        // Returns false rather than throwing when init has not run yet.
        return (apiClient != null && apiClient.isConnected());
    }


    public static boolean isStorePackageInstalled() {

        boolean exists = false;


        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // Substring match, so any installed package whose name contains this text counts. The
            // loop stops at the first hit, and an empty list returns false.
            if (packageInfo.packageName.contains("com.quadavel.android")) {
                exists = true;
                break;
            }
        }
        return exists;

    }


    static void getAchievementUnityCallback(String achievmentJson) {
        Log.d(TAG, " SendMessageToUnityForDesiredAch() is called " + achievmentJson);
        // An empty GameObject name means nothing has bound to Unity yet, so the message is logged
        // and not sent.
        if (arioGameObject.equals("")) {
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }
        UnityPlayer.UnitySendMessage(arioGameObject, onGetDesiredAchievementUnityCallbackName, achievmentJson);
    }

    static void signInUnityCallback(boolean didSucceded) {
        Log.d(TAG, " signInUnityCallback() is called " + didSucceded);
        // Also requires the callback name, because the activity can report a connection before
        // signIn has set it. Such early results are dropped, not queued.
        if (arioGameObject.equals("") || onConnectedToArioUnityCallbackName == null) {
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }
        if (didSucceded) {
            UnityPlayer.UnitySendMessage(arioGameObject, onConnectedToArioUnityCallbackName, "1");
        } else {
            UnityPlayer.UnitySendMessage(arioGameObject, onConnectedToArioUnityCallbackName, "0");
        }
    }

    static void signOutUnityCallback(boolean didSucceded) {
        Log.d(TAG, " SendMessageToUnityForSignOut() is called " + didSucceded);
        // Only the object name is checked here; the callback name set by signOut is not.
        if (arioGameObject.equals("")) {
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }
        if (didSucceded) {
            UnityPlayer.UnitySendMessage(arioGameObject, onDisconnectedFromArioUnityCallbackName, "1");
        } else {
            UnityPlayer.UnitySendMessage(arioGameObject, onDisconnectedFromArioUnityCallbackName, "0");
        }
    }


    static void getAllAchievmentsUnityCallback(JSONArray achievmentsJson) {
        // The array is used only for its length in this log line. Unity receives the fixed string
        // "1" on the achievement callback method.
        Log.d(TAG, " SendMessageToUnityForAchievements() is called, " + achievmentsJson.length() + " achievements loaded");

        if (arioGameObject.equals("")) {
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }
        UnityPlayer.UnitySendMessage(arioGameObject, onGetDesiredAchievementUnityCallbackName, "1");
    }

}
