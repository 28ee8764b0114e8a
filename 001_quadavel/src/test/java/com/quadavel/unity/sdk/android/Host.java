/*
 * Static helpers that drive the parts under Robolectric. installStore makes the store app present
 * and routes its billing bind to StandInStore. launch, runStarted and answer play the activities
 * that were started and feed their results back. unity() reads what Unity was sent from the log,
 * and the assert helpers hold checks that several parts' tests share.
 */
package com.quadavel.unity.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quadavel.android.billing.StandInStore;
import com.quadavel.android.sdk.common.api.ArioGameApiClient;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Plays Unity's and Android's part for the tests of every part. */
public class Host {
    /**
     * The sign-in request code that launch uses when it answers the first sign-in screen.
     */
    public static final int RC_ARIO_AUTH = 9001;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with the store app, whose billing service is the stand-in store. */
    public static void installStore() {
        // The added package satisfies the code's "store installed" checks. The registered binder
        // is what a bind to the store's billing component connects to.
        shadowOf(app().getPackageManager()).addPackage("com.quadavel.android");
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("com.quadavel.android", "billing"), StandInStore.of(app()));
    }

    /**
     * Unity starts the player activity; a sign-in screen that it opens answers OK. What Unity got
     * so far is cleared, as the plugin's statics outlive a test.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        // If no sign-in screen was started, answer does nothing.
        answer(controller.get(), RC_ARIO_AUTH);
        // Setup messages are dropped so that unity() starts empty in every test.
        ShadowLog.clear();
        return controller;
    }

    /**
     * Checks that the player activity connects on start, disconnects on stop and reconnects on
     * suspension, through the ArioUnitySdkInterface of the part under test.
     */
    public static void assertConnectedWhileStarted(ActivityController<? extends ArioGameApiClient.ConnectionCallbacks> unity) {
        assertTrue(ArioUnitySdkInterface.isConnetedToArio());
        unity.pause().stop();
        assertFalse(ArioUnitySdkInterface.isConnetedToArio());
        unity.start();
        assertTrue(ArioUnitySdkInterface.isConnetedToArio());
        ArioUnitySdkInterface.disconnectFromArio();
        // After the explicit disconnect, a suspension with cause 1 is expected to connect the
        // client again.
        unity.get().onConnectionSuspended(1);
        assertTrue(ArioUnitySdkInterface.isConnetedToArio());
    }

    /**
     * Checks that a reconnect that no signIn asked for sends Unity nothing, after a call of the
     * game's (bind) named a GameObject; the sign-in callback is forgotten as in a fresh game.
     */
    public static void assertAReconnectNoSignInAskedForIsNotSent(ActivityController<?> unity, Runnable bind) throws ReflectiveOperationException {
        // The sign-in callback name is a static field, so reflection resets it to null to make the
        // game look as if signIn was never called.
        java.lang.reflect.Field callback = ArioUnitySdkInterface.class.getDeclaredField("onConnectedToArioUnityCallbackName");
        callback.setAccessible(true);
        callback.set(null, null);
        bind.run();
        ShadowLog.clear();
        // Restarting the activity forces a reconnect; lastUnity() staying null shows that nothing
        // was sent to Unity for it.
        unity.pause().stop().start();
        assertNull(lastUnity());
    }

    /** Checks 001's and 002's achievement calls, whose loadAchievement sends the one asked for. */
    public static void assertAchievementChangesAndLoadsById() {
        ArioUnitySdkInterface.incrementAchievement("ten_wins", 4, "key");
        ArioUnitySdkInterface.unlockAchievement("first_win", "key");
        ArioUnitySdkInterface.loadAchievement("Game", "achievement", "ten_wins", "app");
        ArioUnitySdkInterface.loadAchievement("Game", "achievement", "first_win", "app");
        ArioUnitySdkInterface.loadAchievement("Game", "achievement", "none", "app");
        // Only two messages arrive because the unknown "none" id sends nothing. The incremented
        // achievement reports 4 steps and state 1, and the unlocked one reports state 0.
        assertEquals(2, unity().size());
        assertTrue(unity().get(0), unity().get(0).matches("Game\\|achievement\\|\\{\"achievementId\":\"ten_wins\".*\"currentSteps\":4.*\"state\":1}"));
        assertTrue(unity().get(1), unity().get(1).matches(".*\"achievementId\":\"first_win\".*\"state\":0}"));
    }

    /** Checks that the achievements and leaderboard screens open for result from the player activity. */
    public static void assertOpensStoreScreens(Activity unity) {
        ArioUnitySdkInterface.showAllAchievements("app");
        ArioUnitySdkInterface.showLeaderboard("high_score", "app");
        ArioUnitySdkInterface.showAllLeaderboards("app");
        ShadowActivity screens = shadowOf(unity);
        // The screens are read back in the reverse order of opening: all leaderboards with 9003,
        // then the one leaderboard, then achievements with 9002.
        assertEquals(9003, screens.getNextStartedActivityForResult().requestCode);
        assertEquals("high_score", screens.getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
        ShadowActivity.IntentForResult achievements = screens.getNextStartedActivityForResult();
        assertEquals("com.quadavel.android.ACHIEVEMENTS", achievements.intent.getAction());
        assertEquals(9002, achievements.requestCode);
    }

    /** Lets the main looper and the background loopers finish their work. */
    public static void idle() {
        // Background loopers, such as IabHelper's worker, are idled first. The main looper is
        // idled again afterwards because the workers post their results to it.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the activity that was started next, as Android would; null when none was. */
    public static Activity runStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The activity class is taken from the intent's explicit component. The intent is passed
        // to buildActivity so the activity sees its extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the screen that the requester started for a result, and hands the result back. */
    public static void answer(Activity requester, int requestCode) {
        try {
            Activity screen = runStarted();
            if (screen != null) {
                // The screen's setResult code and Intent are delivered under the caller's request
                // code, which must match the one the requester used.
                shadowOf(requester).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                idle();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What Unity got, one "object|method|message" a message. */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Each log entry under UnityPlayer.TAG counts as one message to Unity.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String lastUnity() {
        List<String> messages = unity();
        // Returns null when Unity has been sent nothing.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
