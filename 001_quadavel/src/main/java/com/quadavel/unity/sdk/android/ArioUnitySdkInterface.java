/*
 * Bridges Unity script calls to a static game-service API client on Android. init must run before
 * any method that uses the client, because only isConnetedToArio checks it for null. Calls that
 * expect an answer first store a target GameObject name and a callback method name in shared
 * static fields. The client's asynchronous result is then sent back through
 * UnityPlayer.UnitySendMessage. Achievement, leaderboard and game-page calls either forward
 * straight to Games helpers or start activities on UnityPlayer.currentActivity.
 */
package com.quadavel.unity.sdk.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.quadavel.android.sdk.common.api.ArioGameApiClient;
import com.quadavel.android.sdk.common.api.ResultCallback;
import com.quadavel.android.sdk.common.api.Status;
import com.quadavel.android.sdk.games.Games;
import com.quadavel.android.sdk.games.achievement.UnityAchievements;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;

public class ArioUnitySdkInterface {

    /**
     * Request codes handed to startActivityForResult when a screen is opened; both the
     * single-leaderboard screen and the all-leaderboards screen use the leaderboard code.
     */
    private static final int REQUEST_ACHIEVEMENTS = 9002;
    private static final int REQUEST_LEADERBOARD = 9003;

    /**
     * Shared by every method that talks to the service; it stays null until init stores a client.
     */
    private static ArioGameApiClient apiClient;

    public static void init(ArioGameApiClient apiClient){
        ArioUnitySdkInterface.apiClient = apiClient;
    }

    public static void connectToArio() {
        Log.d(TAG, "Ario api client connect() called");
        apiClient.connect();
    }

    public static void disconnectFromArio() {
        Log.d(TAG, "disconnectFromArio called");
        // Disconnect is only requested when the client reports it is connected, so a second call
        // does nothing.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }


    /**
     * signIn sets this just before connect() and signOut clears it; outside code can also change
     * it through setSigninInProgress.
     */
    private static boolean mSigninInProgress = false;

    public static void setSigninInProgress(boolean isSigninInProgress) {
        mSigninInProgress = isSigninInProgress;
    }

    static boolean isSigninInProgress() {
        return mSigninInProgress;
    }

    /**
     * Starts as true and is changed only through setAutoStartSignInFlow; package code reads it
     * through isAutoStartSignInFlow.
     */
    private static boolean mAutoStartSignInFlow = true;

    /**
     * Lets package code report a finished sign-in to the Unity callback that signIn registered; it
     * leaves mSigninInProgress unchanged.
     */
    static void onSignInResult(boolean result) {
        Log.d(TAG, "onSignInResult called");
        signInUnityCallback(result);
    }

    /**
     * The GameObject and callback name are stored even when already connected; connect() is then
     * skipped here and Unity hears at once that it is signed in.
     */
    public static void signIn(String gameObject, String onConnectedListenerName) {
        Log.d(TAG, "loadAchievement called");
        arioGameObject = gameObject;
        onConnectedToArioUnityCallbackName = onConnectedListenerName;
        if (!apiClient.isConnected()) {
            mSigninInProgress = true;
            apiClient.connect();
        } else {
            signInUnityCallback(true);
        }
    }

    public static void signOut() {
        Log.d(TAG, "loadAchievement called");
        // The flag is cleared first, and Games.signOut gets the client before disconnect() is
        // called on it.
        mSigninInProgress = false;
        Games.signOut(apiClient);
        apiClient.disconnect();
    }

    public static boolean isConnetedToArio() {
        return apiClient != null && apiClient.isConnected();
    }

    public static void isLoginInArio(String gameObject, String onCheckLoginState) {
        Log.d(TAG, "check login state called");
        arioGameObject = gameObject;
        onCheckLoginStateArioUnityCallbackName = onCheckLoginState;

        // The answer arrives later in onResult, which turns Status.isSuccess() into "1" or "0" for
        // the callback name stored just above.
        apiClient.isLogin().setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        loginStateUnityCallback(status.isSuccess());
                    }
                }
        );
    }

    /**
     * Unity routing targets shared by all callbacks. Each entry point overwrites arioGameObject,
     * so whichever call came last decides which GameObject gets every later reply, including
     * replies to requests still pending from earlier calls.
     */
    private static String arioGameObject = "";
    private static String onConnectedToArioUnityCallbackName = null;
    private static String onCheckLoginStateArioUnityCallbackName = null;
    private static String onGetDesiredAchievementUnityCallbackName = null;

    static void signInUnityCallback(boolean isSucceed) {
        Log.d(TAG, " signInUnityCallback() is called " + isSucceed);
        // Nothing is sent, and an error is logged, when no GameObject or callback name has been
        // stored yet, for example when onSignInResult fires before any signIn.
        if (arioGameObject.equals("") || onConnectedToArioUnityCallbackName == null) {
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }
        UnityPlayer.UnitySendMessage(arioGameObject, onConnectedToArioUnityCallbackName, isSucceed ? "1" : "0");
    }

    static void loginStateUnityCallback(boolean isLogin) {
        Log.d(TAG, " SendMessageToUnityForLogInState() is called " + isLogin);
        // Only the GameObject is checked here, not the stored callback name.
        if (arioGameObject.equals("")) {
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }
        UnityPlayer.UnitySendMessage(arioGameObject, onCheckLoginStateArioUnityCallbackName, isLogin ? "1" : "0");
    }

    public static void setAutoStartSignInFlow(boolean isAutoStartSignInFlow) {
        Log.e(TAG, "set Auto SignIn Flow into: " + isAutoStartSignInFlow);
        mAutoStartSignInFlow = isAutoStartSignInFlow;
    }

    static boolean isAutoStartSignInFlow() {
        return mAutoStartSignInFlow;
    }

    /**
     * Loads every achievement for APP_ID with reload set to false and waits for the result
     * asynchronously; the search for achievementID happens in the callback.
     */
    public static void loadAchievement(String gameObject, String onGetDesiredAchFunc, final String achievementID, final String APP_ID) {
        Log.d(TAG, "loadAchievement called");

        boolean reload = false;
        arioGameObject = gameObject;
        onGetDesiredAchievementUnityCallbackName = onGetDesiredAchFunc;

        Games.UnityAchievements.load(apiClient, reload, APP_ID).setResultCallback

                (new ResultCallback<UnityAchievements.LoadAchievementsResult>() {

                    @Override
                    public void onResult(UnityAchievements.LoadAchievementsResult result) {
                        // Every entry is checked, so each match sends its toString() form to
                        // Unity. If nothing matches, Unity gets no message at all.
                        for (int i = 0; i < result.getAchievements().getCount(); i++) {
                            if (result.getAchievements().get(i).getAchievementId().equals(achievementID)) {
                                Log.d(TAG, " Ive found the ID");
                                getAchievementUnityCallback(result.getAchievements().get(i).toString());

                            }
                        }
                    }
                });
    }


    public static void unlockAchievement(String achievementID, String APP_KEY) {
        Log.d(TAG, " Unlocking the achievement : " + achievementID);
        // Forwarded without a result callback, so Unity is never told whether the unlock worked;
        // incrementAchievement below works the same way.
        Games.UnityAchievements.unlock(apiClient, achievementID, APP_KEY);

    }


    public static void incrementAchievement(String achievementID, int incrementNumber, String APP_KEY) {
        Log.d(TAG, " Incrementin the achievement : " + achievementID);
        Games.UnityAchievements.increment(apiClient, achievementID, incrementNumber, APP_KEY);

    }

    public static void showAllAchievements(String APP_ID) {
        Log.d(TAG, "Show All Achievments in other Intent ");
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityAchievements.getAchievementsIntent(
                apiClient, APP_ID), REQUEST_ACHIEVEMENTS);

    }

    static void getAchievementUnityCallback(String achievement) {
        Log.d(TAG, " SendMessageToUnityForDesiredAch() is called " + achievement);
        if (arioGameObject.equals("")) {
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }
        UnityPlayer.UnitySendMessage(arioGameObject, onGetDesiredAchievementUnityCallbackName, achievement);
    }


    /**
     * Logs how many achievements the array holds, then sends the fixed string "1" to the callback
     * name that loadAchievement stored, not the array contents.
     */
    static void getAllAchievmentsUnityCallback(JSONArray achievements) {
        Log.d(TAG, " SendMessageToUnityForAchievements() is called, " + achievements.length() + " achievements loaded");

        if (arioGameObject.equals("")) {
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }
        UnityPlayer.UnitySendMessage(arioGameObject, onGetDesiredAchievementUnityCallbackName, "1");
    }


    public static void submitScore(String leaderboardID, String score, String APP_ID, String APP_KEY) {
        long scoreLong = 0;
        try {
            // "1500" becomes 1500L. Input such as "12.5" or "abc" throws, the error is logged, and
            // scoreLong keeps its value of 0, which is then submitted.
            scoreLong = Long.parseLong(score);
        } catch (Exception e) {
            Log.e(TAG, "score is not long");
            e.printStackTrace();
        }

        Log.d(TAG, "Submit score String " + score + " and score Long " + scoreLong + "in leaderboard with id " + leaderboardID);
        Games.UnityLeaderBoards.submitScore(apiClient, leaderboardID, scoreLong, APP_ID, APP_KEY);
    }


    public static void showLeaderboard(String leaderboardID, String APP_ID) {
        Log.d(TAG, "Show Leaderboard with Id " + leaderboardID + " in other Intent");
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityLeaderBoards.getLeaderboardIntent(
                apiClient, leaderboardID, APP_ID), REQUEST_LEADERBOARD);
    }


    public static void showAllLeaderboards(String APP_ID) {
        Log.d(TAG, "Show All leaderboard other Intent");
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityLeaderBoards.getAllLeaderboardsIntent(
                apiClient, APP_ID), REQUEST_LEADERBOARD);

    }


    /**
     * Walks every installed application and returns true on the first package name that contains
     * the fixed prefix as a substring, so longer names that extend the prefix also match. Returns
     * false if none do.
     */
    public static boolean isStorePackageInstalled() {
        final PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        List<ApplicationInfo> packages = pm
                .getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.contains("com.quadavel.android")) {
                return true;
            }
        }
        return false;
    }


    static void showGamePage(String packageName) {
        Log.d(TAG, "Show GamePage in Ario, for game: " + packageName);
        try {
            // If building the game-page intent fails its package lookup with
            // NameNotFoundException, a long toast is shown and no activity is started.
            UnityPlayer.currentActivity.startActivity(Games.GamesMetadata.getGamePageIntent(packageName, UnityPlayer.currentActivity));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(UnityPlayer.currentActivity, "Ario not found", Toast.LENGTH_LONG).show();
        }
    }


    private static final String TAG = "ArioUnitySdkInterface";
}
