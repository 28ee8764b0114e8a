/*
 * Bridges Unity scripts to the Android games client. Unity calls these static methods, and each
 * one forwards the request to the shared apiClient: connecting and signing in, achievements,
 * leaderboards, screenshot posting, store pages, update checks and saved game data. Results come
 * back later through ResultCallback handlers. The handlers turn them into plain strings or JSON
 * text and deliver them with UnityPlayer.UnitySendMessage to a game object name and a method name.
 * init must run before any method that uses apiClient. The game object name is one shared static
 * field that many calls overwrite, so replies go to whichever object was named most recently.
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
import com.quadavel.android.sdk.games.CheckUpdateResult;
import com.quadavel.android.sdk.games.Games;
import com.quadavel.android.sdk.games.GamesMetadata;
import com.quadavel.android.sdk.games.Player;
import com.quadavel.android.sdk.games.achievement.Achievement;
import com.quadavel.android.sdk.games.achievement.UnityAchievements;
import com.quadavel.android.sdk.games.leaderboard.Leaderboard;
import com.quadavel.android.sdk.games.leaderboard.LeaderboardScore;
import com.quadavel.android.sdk.games.leaderboard.UnityLeaderboards;
import com.quadavel.android.sdk.games.save.Snapshot;
import com.quadavel.android.sdk.games.save.SnapshotClient;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main plugin interface class which will be accessed from the Unity SDK
 */

public class ArioUnitySdkInterface {
    /**
     * Tag used for every log line written by this class.
     */
    private static final String TAG = "ArioUnitySdkInterface";

    /**
     * Request codes passed to startActivityForResult; the result of each launched screen returns
     * to Unity's current activity under these values.
     */
    private static final int REQUEST_ACHIEVEMENTS = 9002;
    private static final int REQUEST_LEADERBOARD = 9003;
    /**
     * Shared by the screenshot-posting screen and the rate screen, so a result handler cannot tell
     * those two apart by request code alone.
     */
    private static final int REQUEST_SOCIAL_SERVICE = 9004;

    /**
     * Starts true; other code in the package reads it through isAutoStartSignInFlow, and Unity can
     * change it through setAutoStartSignInFlow.
     */
    private static boolean mAutoStartSignInFlow = true;
    /**
     * Set to true only when signIn actually starts a connect, and cleared by signOut; it can also
     * be set from outside through setSigninInProgress.
     */
    private static boolean mSigninInProgress = false;

    /**
     * Stays null until init is called; every method here except isConnetedToArio dereferences it
     * without a check.
     */
    private static ArioGameApiClient apiClient;

    /**
     * An empty string means no Unity object is bound yet; the callback helpers test for it and
     * drop the message. Each method that takes a Unity object name overwrites it, so the last
     * writer wins for all pending replies.
     */
    private static String arioGameObject = "";
    /**
     * Written by loadAchievement and read when the achievements result arrives, so a second load
     * before the first completes sends both replies to the newer name.
     */
    private static String onGetDesiredAchievementUnityCallbackName = null;

    /**
     * Compared as lower-case suffixes of the file name without a leading dot, so a name such as
     * "shot.PNG" passes once lower-cased.
     */
    private static final String[] imageFileExtensions = {"jpg", "png", "gif","jpeg"};

    /**
     * Only stores the client reference, replacing any earlier one; it does not connect.
     */
    public static void init(ArioGameApiClient arioApi){
        apiClient = arioApi;
    }

    /**
     * Calls when SDK user need to connect to the Api Client;
     */
    public static void connectToArio(){
        Log.e(TAG, "Ario api client connect() called");
        // Connects without checking the current state; signIn is the entry that checks for an
        // existing connection first.
        apiClient.connect();
    }

    /*
    *  Calls when SDK user need to disconnect from the Api Client;
    * */
    public static void disconnectFromArio(){
        Log.e(TAG, "disconnectFromArio called");
        // The disconnect call is made only while connected, so calling this before any connection
        // does nothing beyond logging.
        if(apiClient.isConnected()){
            apiClient.disconnect();
        }
    }

    /**
     * Method name stored by signIn and used by signInUnityCallback for the connection reply.
     */
    private static String onConnectedToArioUnityCallbackName = null;
    /**
     * Method name stored by isLoginInArio and used by loginStateUnityCallback when the login check
     * completes.
     */
    private static String onCheckLoginStateArioUnityCallbackName = null;

    /**
     * Package entry for a connection outcome reported elsewhere in the package; the reply reaches
     * Unity only if signIn has already stored both an object and a callback name.
     */
    static void onSignInResult(boolean success){
        Log.e(TAG, "onSignInResult called");
        signInUnityCallback(success);
    }

    /*
  * Enabling or disabling the auto sign in flow
  * */
    public static void setAutoStartSignInFlow(boolean autoStart){
        Log.e(TAG, "set Auto SignIn Flow into: " + autoStart);
        mAutoStartSignInFlow = autoStart;
    }

    static boolean isAutoStartSignInFlow(){
        return mAutoStartSignInFlow;
    }

    /*
    * showing that signin is in progress
    * */
    public static void setSigninInProgress(boolean inProgress){
        mSigninInProgress = inProgress;
    }

    static boolean isSigninInProgress (){
        return mSigninInProgress;
    }

    /*
    * Starting sign in flow or check the connected state
    * */
    public static void signIn(String unityObjectName, String connectionStateCallback){
        Log.e(TAG, "in Sdk SignIn called");
        // Both names are stored before connecting, because the connection outcome arrives later
        // through onSignInResult, and that path reads these fields.
        arioGameObject = unityObjectName;
        onConnectedToArioUnityCallbackName = connectionStateCallback;

        // A connect request is made only when the client is not yet connected. If it is already
        // connected, Unity hears "1" at once through the callback name stored above.
        if(!apiClient.isConnected()){
            mSigninInProgress = true;
            apiClient.connect();
        }else{
            signInUnityCallback(true);
        }
    }

    /**
     * Clears the in-progress flag, signs out through the games API while the client is still
     * connected, and then disconnects without first checking the connection state.
     */
    public static void signOut(){
        Log.e(TAG, "in Sdk SignOut called");
        mSigninInProgress = false;
        Games.signOut(apiClient);
        apiClient.disconnect();
    }

    /**
     * The only null-safe check on the client: it returns false before init as well as while
     * disconnected.
     */
    public static boolean isConnetedToArio (){
        return apiClient != null && apiClient.isConnected();
    }

    /**
     * Checking Login state;
     */
    public static void isLoginInArio(String unityObject, String callbackFunc){
        Log.e(TAG, "check login state called");

        // The callback name is read when the result arrives rather than captured, so overlapping
        // checks both reply to the latest name; the reply is "1" when the status reports success,
        // else "0".
        arioGameObject = unityObject;
        onCheckLoginStateArioUnityCallbackName = callbackFunc;

        apiClient.isLogin().setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                loginStateUnityCallback(status.isSuccess());
            }
        });
    }

    /*
    * get user info
    * */
    public static void getUserInfo(String unityObject, final String callbackFunc){
        // The object name goes into the shared field, while callbackFunc is captured by the
        // handler, so each request replies to its own method name.
        arioGameObject = unityObject;

        apiClient.getPlayerData().setResultCallback(new ResultCallback<GamesMetadata.LoadPlayerResult>() {
            @Override
            public void onResult(@NonNull GamesMetadata.LoadPlayerResult loadPlayerResult) {
                try {
                    // The result holds the player behind a get(); a null player still produces a
                    // full reply.
                    final Player player = loadPlayerResult.getPlayer().get();

                    JSONObject playerInfo = new JSONObject();
                    // A missing player gives empty strings, false and level 0, so Unity always
                    // receives the same five keys.
                    if(player == null){
                        playerInfo.put("id", "");
                        playerInfo.put("name", "");
                        playerInfo.put("avatarUrl", "");
                        playerInfo.put("isPublic", false);
                        playerInfo.put("level", 0);
                    }else{
                        playerInfo.put("id", player.getPlayerId());
                        playerInfo.put("name", player.getDisplayName());
                        playerInfo.put("avatarUrl", player.getIconImageUrl());
                        playerInfo.put("isPublic", player.isProfileVisible());
                        // The level is taken from the current level's number inside the player's
                        // level info.
                        playerInfo.put("level", player.getLevelInfo().getCurrentLevel().getLevelNumber());
                    }

                    UnityPlayer.UnitySendMessage(arioGameObject, callbackFunc, playerInfo.toString());
                }catch (Exception e){
                    // Any exception while building or sending the reply is only printed, and Unity
                    // then receives no message for this request.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sign in result callback to unity
     */
    static void signInUnityCallback(boolean isSucceed){
        // Needs both the bound object and the stored callback name; for example, signIn("Menu",
        // "OnConn") followed by a successful connect sends "1" to Menu.OnConn, and a failure sends
        // "0".
        Log.e(TAG, " signInUnityCallback() is called " + isSucceed);
        //check if arioGameObject is empty or not, or signIn gave no callback yet
        if(arioGameObject.equals("") || onConnectedToArioUnityCallbackName == null){
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }

        //send sign in state message to unity
        UnityPlayer.UnitySendMessage(arioGameObject, onConnectedToArioUnityCallbackName , isSucceed ? "1": "0");
    }

    /**
     * Login state callback to unity
     */

    static void loginStateUnityCallback(boolean isLogin){
        // Only the object name is checked here; the callback name is the one stored by the latest
        // isLoginInArio call.
        Log.e(TAG, " SendMessageToUnityForLogInState() is called " + isLogin);
        //check if arioGameObject is empty or not
        if(arioGameObject.equals("")){
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }

        //send login state message to unity
        UnityPlayer.UnitySendMessage(arioGameObject, onCheckLoginStateArioUnityCallbackName , isLogin ? "1" : "0");
    }

    /* Unlocking the achievement, giving its id */
    public static void unlockAchievement(String id, String appKey){
        Log.e(TAG, " Unlocking the achievement : " + id);
        // The id and appKey are forwarded as given; no result is reported back to Unity for any of
        // the four achievement updates.
        Games.UnityAchievements.unlock(apiClient, id, appKey);
    }

    /*Incrementing the achievement number of steps*/
    public static void incrementAchievement(String id, int step, String appKey){
        Log.e(TAG, " Incrementin the achievement : " + id + " by number of steps: "+ step );
        // The step count is passed through unchanged, with no range check.
        Games.UnityAchievements.increment(apiClient, id, step, appKey);
    }

    /*Setting the value of achievement number of steps */
    public static void setStepAchievement(String id, int step, String appKey){
        Log.e(TAG, " Set value the achievement : "+ id +" by number of steps: " + step );
        Games.UnityAchievements.setSteps(apiClient, id, step, appKey);
    }

    /* resetting the achievement state */
    public static void resetAchievementState(String id, String appKey){
        Log.e(TAG, " reset state of achievement: "+ id);
        Games.UnityAchievements.resetAchievementState(apiClient, id, appKey);
    }

    /*showing achievements page in other intent*/
    public static void showAllAchievements(String appId){
        Log.e(TAG, "Show All Achievments in other Intent ");
        // The achievements screen is launched from Unity's current activity, so its result comes
        // back there under REQUEST_ACHIEVEMENTS.
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityAchievements.getAchievementsIntent(apiClient, appId), REQUEST_ACHIEVEMENTS);
    }

    /**
     * Unlike the leaderboard loaders, this method stores the callback name in a static field
     * instead of only capturing it in the handler.
     */
    public static void loadAchievement(String unityObject, final String callbackFunc ,String appId){
        Log.e(TAG, "loadAchievement called");
        arioGameObject = unityObject;
        onGetDesiredAchievementUnityCallbackName = callbackFunc;

        Games.UnityAchievements.load(apiClient, false, appId).setResultCallback(new ResultCallback<UnityAchievements.LoadAchievementsResult>() {
            @Override
            public void onResult(@NonNull UnityAchievements.LoadAchievementsResult loadAchievementsResult) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray achArray = new JSONArray();

                    //extracted achievements from loadResult
                    for(int i = 0; i < loadAchievementsResult.getAchievements().getCount(); i++){
                        JSONObject achObj = new JSONObject();
                        Achievement achievement = loadAchievementsResult.getAchievements().get(i);

                        // Null entries are skipped, so the list sent to Unity can be shorter than
                        // the buffer count.
                        if(achievement != null){
                            achObj.put("id", achievement.getAchievementId());
                            achObj.put("name", achievement.getName());
                            achObj.put("description", achievement.getDescription());
                            achObj.put("imageUrl", achievement.getUnlockedImageUrl());
                            achObj.put("totalStep", achievement.getTotalSteps());
                            achObj.put("currentStep", achievement.getCurrentSteps());
                            achObj.put("xp", achievement.getXpValue());
                            Log.e(TAG, "xp is: "+ achievement.getXpValue());
                            // state 0 means unlocked
                            achObj.put("isUnlock", achievement.getState() == 0);

                            achArray.put(achObj);
                        }
                    }

                    // The reply is a single object {"list": [...]}; when there are no
                    // achievements, the list is an empty array.
                    jsonObject.put("list", achArray);

                    getAchievementUnityCallback(jsonObject.toString());

                } catch (JSONException e) {
                    // A JSON failure is only printed, and Unity gets no reply.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callback from Loading achievements
     */
    private static void getAchievementUnityCallback(String achievement) {
        // Sends the finished JSON text to the stored achievement callback on the bound object.
        Log.e(TAG, " SendMessageToUnityForDesiredAch() is called " + achievement);
        //check if arioGameObject is empty or not
        if(arioGameObject.equals("")){
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }

        UnityPlayer.UnitySendMessage(arioGameObject, onGetDesiredAchievementUnityCallbackName, achievement);
    }

    /*
    * submitting new score in leaderboard
    * */
    public static void submitScore(String leaderboardID, String score, String appId, String key){
        // The score arrives as text; if parsing fails, the value stays 0 and 0 is still submitted.
        // For example, "1500" submits 1500, while "15.5" logs the parse failure and submits 0.
        long scoreNum = 0;
        try{
            scoreNum = Long.parseLong(score);
        }catch (Exception e){
            Log.e(TAG, "score is not long");
            e.printStackTrace();
        }

        Log.e(TAG, "Submit score String "+ score + " and score Long " + scoreNum+ "in leaderboard with id " + leaderboardID);
        // The submission result is not observed, so Unity hears nothing about success or failure.
        Games.UnityLeaderBoards.submitScore(apiClient, leaderboardID, scoreNum, appId, key);
    }

    /*
    * loading all leaderboards metadata
    * */
    public static void loadAllLeaderboardMetadata(String unityGameObject, final String callbackFunc ,String appId, String key){
        Log.e(TAG, "loadAllLeaderboards called");
        // The object name is shared, but callbackFunc is final and captured, so each load replies
        // to its own method.
        arioGameObject = unityGameObject;

        Games.UnityLeaderBoards.loadLeaderboardMetadata(apiClient, false, appId, key).setResultCallback(new ResultCallback<UnityLeaderboards.LeaderboardMetadataResult>() {
            @Override
            public void onResult(@NonNull UnityLeaderboards.LeaderboardMetadataResult leaderboardMetadataResult) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray LeaderboardsArray = new JSONArray();

                    for(int i = 0; i < leaderboardMetadataResult.getLeaderboards().getCount(); i++){
                        JSONObject leaderboardObj = new JSONObject();
                        Leaderboard leaderboard = leaderboardMetadataResult.getLeaderboards().get(i);

                        leaderboardObj.put("id", leaderboard.getLeaderboardId());
                        leaderboardObj.put("name", leaderboard.getDisplayName());
                        leaderboardObj.put("iconUrl", leaderboard.getIconImageUrl());
                        // The score order is copied as the leaderboard reports it, with no
                        // translation.
                        leaderboardObj.put("scoreOrder", leaderboard.getScoreOrder());

                        LeaderboardsArray.put(leaderboardObj);
                    }

                    jsonObject.put("list", LeaderboardsArray);

                    getLeaderboardUnityCallback(callbackFunc, jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /*
    * loading and getting top scores limited to max
    * */
    public static void loadLeaderboardRecords(String unityGameObject, final String callbackFunc, String leaderboardId, final int timeSpan, final int leaderboardCollection, int maxResult, String appId, String key){
        Log.e(TAG, "loadLeaderboardRecords called");
        arioGameObject = unityGameObject;

        // timeSpan, leaderboardCollection and maxResult are forwarded unchanged to the top-scores
        // query.
        Games.UnityLeaderBoards.loadTopScores(apiClient, leaderboardId, timeSpan, leaderboardCollection, maxResult, appId, key).setResultCallback(new ResultCallback<UnityLeaderboards.LoadScoresResult>() {
            @Override
            public void onResult(@NonNull UnityLeaderboards.LoadScoresResult loadScoresResult) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray scoresArray = new JSONArray();

                    for(int i = 0; i < loadScoresResult.getScores().getCount(); i++) {
                        JSONObject scoreObject = new JSONObject();
                        LeaderboardScore leaderboardScore = loadScoresResult.getScores().get(i);

                        scoreObject.put("leaderboardId", leaderboardScore.getLeaderboardId());
                        scoreObject.put("rank", leaderboardScore.getRank());
                        scoreObject.put("score", leaderboardScore.getRawScore());
                        scoreObject.put("playerName", leaderboardScore.getScoreHolderDisplayName());
                        scoreObject.put("playerIconUrl", leaderboardScore.getScoreHolderIconImageUrl());
                        // Both values are echoed from the request parameters, not read from the
                        // result; the key "timestamp" carries timeSpan, so a request with timeSpan
                        // 2 gives every entry "timestamp": 2.
                        scoreObject.put("collection", leaderboardCollection);
                        scoreObject.put("timestamp", timeSpan);

                        scoresArray.put(scoreObject);
                    }

                    jsonObject.put("list", scoresArray);

                    getLeaderboardUnityCallback(callbackFunc, jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    * loading score of current user on selected leaderboard
    * */
    public static void loadCurrentPlayerRecord(String unityGameObject, final String callbackFunc, String leaderboardId, final int timeSpan, final int leaderboardCollection, String appId, String key){
        Log.e(TAG, "loadLeaderboardRecords called");
        arioGameObject = unityGameObject;

        // The single player score is wrapped in the same {"list": [...]} shape as the other
        // leaderboard loads, with zero or one entry.
        Games.UnityLeaderBoards.loadCurrentPlayerLeaderboardScore(apiClient, leaderboardId, timeSpan, leaderboardCollection, appId, key).setResultCallback(new ResultCallback<UnityLeaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(@NonNull UnityLeaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray scoresArray = new JSONArray();

                    JSONObject leaderObj = new JSONObject();
                    LeaderboardScore leaderboardScore = loadPlayerScoreResult.getScore();

                    // When the player has no score, the list is sent empty rather than skipped.
                    if(leaderboardScore != null) {
                        leaderObj.put("leaderboardId", leaderboardScore.getLeaderboardId());
                        leaderObj.put("rank", leaderboardScore.getRank());
                        leaderObj.put("score", leaderboardScore.getRawScore());
                        leaderObj.put("playerName", leaderboardScore.getScoreHolderDisplayName());
                        leaderObj.put("playerIconUrl", leaderboardScore.getScoreHolderIconImageUrl());
                        leaderObj.put("collection", leaderboardCollection);
                        leaderObj.put("timestamp", timeSpan);

                        scoresArray.put(leaderObj);
                    }

                    jsonObject.put("list", scoresArray);

                    getLeaderboardUnityCallback(callbackFunc, jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    * loading records centered to current players score
    * */
    public static void loadPlayerCenteredRecords(String unityGameObject, final String callbackFunc, String leaderboardId, final int timeSpan, final int leaderboardCollection, int maxResult, String appId, String key){
        Log.e(TAG, "loadLeaderboardRecords called");
        arioGameObject = unityGameObject;

        // Produces the same record layout as loadLeaderboardRecords, including the echoed
        // collection and timeSpan values.
        Games.UnityLeaderBoards.loadPlayerCenteredScores(apiClient, leaderboardId, timeSpan, leaderboardCollection, maxResult, appId, key).setResultCallback(new ResultCallback<UnityLeaderboards.LoadScoresResult>() {
            @Override
            public void onResult(@NonNull UnityLeaderboards.LoadScoresResult loadScoresResult) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray scoresArray = new JSONArray();

                    for(int i = 0; i < loadScoresResult.getScores().getCount(); i++) {
                        JSONObject scoreObject = new JSONObject();
                        LeaderboardScore leaderboardScore = loadScoresResult.getScores().get(i);

                        scoreObject.put("leaderboardId", leaderboardScore.getLeaderboardId());
                        scoreObject.put("rank", leaderboardScore.getRank());
                        scoreObject.put("score", leaderboardScore.getRawScore());
                        scoreObject.put("playerName", leaderboardScore.getScoreHolderDisplayName());
                        scoreObject.put("playerIconUrl", leaderboardScore.getScoreHolderIconImageUrl());
                        scoreObject.put("collection", leaderboardCollection);
                        scoreObject.put("timestamp", timeSpan);

                        scoresArray.put(scoreObject);
                    }

                    jsonObject.put("list", scoresArray);

                    getLeaderboardUnityCallback(callbackFunc, jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
        * Callback after loading leaderboards records
        */
    private static void getLeaderboardUnityCallback(String callbackFunc, String score) {
        // The method name is supplied by each caller; only the bound object is checked before
        // sending.
        Log.e(TAG, " SendMessageToUnityForLeaderboard() is called " + score);
        //check if arioGameObject is empty or not
        if(arioGameObject.equals("")){
            Log.e(TAG, "Can not call unity callbacks because ArioGameService is not bound to a Unity GameObject Component!!");
            return;
        }

        UnityPlayer.UnitySendMessage(arioGameObject, callbackFunc, score);
    }

    /*
    * showing leaderboard page in other intent and return the result
    * */
    public static void showLeaderboard(String leaderboardID, String appId)
    {
        Log.e(TAG, "Show Leaderboard with Id "+ leaderboardID + " in other Intent");
        // Both leaderboard screens share REQUEST_LEADERBOARD, so their results cannot be told
        // apart by request code.
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityLeaderBoards.getLeaderboardIntent(apiClient, leaderboardID, appId), REQUEST_LEADERBOARD);
    }

    /* showing all the leaderboards page in other intent(activity) then return the result */
    public static void showAllLeaderboards(String appId)
    {
        Log.e(TAG, "Show All leaderboard other Intent");
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityLeaderBoards.getAllLeaderboardsIntent(apiClient, appId), REQUEST_LEADERBOARD);
    }

    /**
     * setting image of screen to be posted to the social service
     */
    public static void showPostScreenshot(String imagePath, String appId) {

        Log.e(TAG, "Show Post Screenshot page");

        // The path is first checked by extension, then the whole file is read into memory and the
        // bytes are handed to the screenshot screen; any failure returns without opening anything.
        File imgFile = new File(imagePath);
        boolean isFileImage = false;


        // The loop does not stop at the first match; any matching extension leaves the flag set.
        for(String ext : imageFileExtensions){
            if(imgFile.getName().toLowerCase().endsWith(ext)){
                isFileImage = true;
            }
        }

        if(!isFileImage){
            Log.e(TAG, "The file path is not image file!");
            return;
        }

        // The buffer is sized from the file length; a file that can't be read whole opens
        // nothing.
        byte[] imgByteArray = new byte[(int)imgFile.length()];

        //convert image to byteArray
        try {
            // readFully fills the array to exactly the file length or throws, and closing the
            // buffered stream also closes the file stream beneath it.
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(imgFile));
            new DataInputStream(buf).readFully(imgByteArray);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The image goes to the screen as a byte array, and the screen's result returns under
        // REQUEST_SOCIAL_SERVICE.
        UnityPlayer.currentActivity.startActivityForResult(Games.UnityScreenshot.getScreenshotIntent(apiClient, imgByteArray,appId), REQUEST_SOCIAL_SERVICE);
    }

    /*
    * rate on game
    * */
    public static void rateOnGame(){
        Log.e(TAG, "Rate On Game other Intent");
        try {
            // Uses the running app's own package name; if the name lookup throws, the exception is
            // only printed, and no screen opens.
            UnityPlayer.currentActivity.startActivityForResult(Games.GamesMetadata.getCommentOnGameIntent(UnityPlayer.currentActivity.getPackageName(), UnityPlayer.currentActivity), REQUEST_SOCIAL_SERVICE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
    * show the game page
    * */
    static void showGamePage(){
        Log.e(TAG, "call Show GamePage in Ario");

        try {
            // Started without a request code, so no result comes back; a lookup failure shows a
            // long toast instead.
            UnityPlayer.currentActivity.startActivity(Games.GamesMetadata.getGamePageIntent(UnityPlayer.currentActivity.getPackageName(), UnityPlayer.currentActivity));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(UnityPlayer.currentActivity, "Ario not installed" , Toast.LENGTH_LONG).show();
        }
    }

    /*
     * show developer page
     * */
    static void showDeveloperPage(String developerId){
        Log.e(TAG, "call Show DeveloperPage in Ario");

        try {
            // The developer id is forwarded unchanged; failure handling matches showGamePage.
            UnityPlayer.currentActivity.startActivity(Games.GamesMetadata.getDeveloperGamesIntent(developerId, UnityPlayer.currentActivity));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(UnityPlayer.currentActivity, "Ario not installed" , Toast.LENGTH_LONG).show();
        }
    }

    /*
    * checking game update - last version code
    * return -1 if no update is required
    * */
    static void checkUpdateForGame(String unityObject, final String functionCallBack) {

        Log.e(TAG, "call check update in Ario");
        // The reply is "-1" when no update is required, otherwise the last version code as decimal
        // text; for example, updateRequired true with code 42 sends "42".
        arioGameObject = unityObject;

        Games.GamesMetadata.checkUpdate(apiClient, UnityPlayer.currentActivity.getPackageName()).setResultCallback(new ResultCallback<CheckUpdateResult>() {
            @Override
            public void onResult(@NonNull CheckUpdateResult checkUpdateResult) {

                String lastVersionCode = "-1";
                if(checkUpdateResult.updateRequired()){
                    lastVersionCode = String.valueOf(checkUpdateResult.lastVersionCode());
                }

                // The object name is read when the reply is sent, so a later call that sets
                // another object redirects this reply.
                UnityPlayer.UnitySendMessage(arioGameObject, functionCallBack, lastVersionCode);
            }
        });
    }

    /**
     * checks whether the installed package list contains the store package or not
     */
    public static boolean isStorePackageInstalled(){
        // Scans every installed application, and any package name containing the fixed prefix
        // counts, as a substring match and not an exact name.
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.contains("com.quadavel.android")){
                return true;
            }
        }

        return false;
    }

    /*
    * game data save
    * */
    static void saveSnapshot(String data, String secretKey){
        JSONObject snapshotData;

        // Text that parses as a JSON object is saved as is; anything else, including a JSON array,
        // is wrapped, so "level5" becomes {"snapshot":"level5"}.
        try {
            snapshotData = new JSONObject(data);
        }catch (Exception e){
            try {
                Log.d(TAG, "data for save is not valid jsonObject");
                snapshotData = new JSONObject();
                snapshotData.put("snapshot", data);
            }catch (JSONException jex){
                // If even the wrapping fails, an empty object is saved instead.
                snapshotData = new JSONObject();
                jex.printStackTrace();
            }
        }

        Log.e(TAG, "Save Snapshot data" + data + " and dataObject is: " + snapshotData.toString());
        // The outcome is only logged; Unity is not told whether the save worked.
        Games.UnitySnapshot.savedSnapshot(apiClient, snapshotData, secretKey).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // Success is judged by comparing status codes, not the status objects.
                if(status.getStatusCode() == Status.SUCCESS.getStatusCode()){
                    Log.d(TAG, "game save action is successful");
                }else{
                    Log.d(TAG, "game save action is failed");
                }
            }
        });
    }

    /*
    * game data load
    * */
    static void loadSnapshot(String unityObject, final String functionCallBack, String secretKey){

        Log.e(TAG, "call load snapshot in Ario");
        // The reply is the snapshot's JSON text, or an empty string when there is no saved data,
        // so Unity must treat "" as "nothing saved".
        arioGameObject = unityObject;

        Games.UnitySnapshot.loadSnapshot(apiClient, secretKey).setResultCallback(new ResultCallback<Snapshot.SnapshotResult>() {
            @Override
            public void onResult(@NonNull Snapshot.SnapshotResult snapshotResult) {
                Log.d(TAG, "is snapshotResult.getSnapshotBuffer null? " + (snapshotResult.getSnapshotBuffer() == null ));
                Log.d(TAG, "is snapshotResult.getSnapshotBuffer.get null? " + (snapshotResult.getSnapshotBuffer().get() == null ));
                SnapshotClient dataBuffer = snapshotResult.getSnapshotBuffer().get();

                if(dataBuffer == null){
                    Log.d(TAG, "data for load game is null");
                    UnityPlayer.UnitySendMessage(arioGameObject, functionCallBack, "");
                }else {
                    Log.d(TAG, "data for load game is not null");
                    UnityPlayer.UnitySendMessage(arioGameObject, functionCallBack, dataBuffer.getSnapshot().toString());
                }
            }
        });
    }


    static void deleteSnapshot(String secretKey){

        Log.e(TAG, "Delete Snapshot called");
        // Like saveSnapshot, the delete result is only logged, and no message is sent to Unity.
        Games.UnitySnapshot.deleteSnapshot(apiClient, secretKey).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                if(status.getStatusCode() == Status.SUCCESS.getStatusCode()){
                    Log.d(TAG, "game delete snapshot action is successful");
                }else{
                    Log.d(TAG, "game delete snapshot action is failed");
                }
            }
        });
    }

}
