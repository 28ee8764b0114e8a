/*
 * Robolectric tests for the 003 ArioUnitySdkInterface, whose calls differ from 002's: signOut
 * takes no arguments, sign-in state and the profile are asked for with isLoginInArio and
 * getUserInfo, and achievements and leaderboards come back as JSON lists. Each test installs the
 * store, turns auto sign-in on, launches the player activity and then checks the strings Unity
 * received. Host.unity() gives the whole list and lastUnity() the latest string. The expected JSON
 * follows the data seeded in StandInServer plus what earlier calls in the same test wrote, so
 * changing that seed changes these strings.
 */
package com.quadavel.unity.sdk.android;

import static com.quadavel.unity.sdk.android.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** 003 runs 001's player activity, with its own ArioUnitySdkInterface first on the class path. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * The seeded player's profile in the form getUserInfo hands it to Unity, with slashes escaped
     * as the plugin's JSON writes them.
     */
    private static final String PLAYER = "{\"id\":\"p-1024\",\"name\":\"Nika\",\"avatarUrl\":\"https:\\/\\/store.example\\/avatars\\/p-1024.png\",\"isPublic\":true,\"level\":4}";
    private ActivityController<ArioUnityPlayerActivity> unity;

    @Before
    public void setUp() {
        installStore();
        // Set before the launch, so that connecting may open the sign-in screen by itself;
        // theSignInScreenOpensOnlyWhenAskedFor turns it off to show the other case.
        ArioUnitySdkInterface.setAutoStartSignInFlow(true);
        unity = launch(ArioUnityPlayerActivity.class);
    }

    @Test
    public void theActivityKeepsTheClientConnectedWhileStarted() {
        assertConnectedWhileStarted(unity);
    }

    @Test
    public void signsOutAndInAgain() {
        ArioUnitySdkInterface.signIn("Game", "signedIn");
        // Unlike 002's signOut, this one sends no message: the expected list has no entry for it.
        ArioUnitySdkInterface.signOut();
        // While signed out, the login check reports 0, and getUserInfo still answers, with a
        // profile whose strings are blank, whose flag is false and whose level is 0.
        ArioUnitySdkInterface.isLoginInArio("Game", "login");
        ArioUnitySdkInterface.getUserInfo("Game", "user");
        ArioUnitySdkInterface.signIn("Game", "signedIn");
        // The second sign-in needs the RC_ARIO_AUTH screen answered; after that the same two
        // queries give 1 and the full PLAYER profile.
        answer(unity.get(), RC_ARIO_AUTH);
        ArioUnitySdkInterface.isLoginInArio("Game", "login");
        ArioUnitySdkInterface.getUserInfo("Game", "user");
        assertEquals(Arrays.asList("Game|signedIn|1", "Game|login|0", "Game|user|{\"id\":\"\",\"name\":\"\",\"avatarUrl\":\"\",\"isPublic\":false,\"level\":0}",
                "Game|signedIn|1", "Game|login|1", "Game|user|" + PLAYER), unity());
    }

    @Test
    public void aReconnectNoSignInAskedForIsNotSent() throws Exception {
        assertAReconnectNoSignInAskedForIsNotSent(unity, () -> ArioUnitySdkInterface.isLoginInArio("Game", "login"));
    }

    @Test
    public void theSignInScreenOpensOnlyWhenAskedFor() {
        ArioUnitySdkInterface.signIn("Game", "signedIn");
        ArioUnitySdkInterface.signOut();
        ArioUnitySdkInterface.setAutoStartSignInFlow(false);
        // With auto sign-in off and nothing in progress, connecting starts no screen and reports
        // signedIn|0 to the game object remembered from the earlier signIn.
        ArioUnitySdkInterface.connectToArio();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("Game|signedIn|0", lastUnity());
        // Marking a sign-in as in progress is enough for the next connect to start the sign-in
        // screen even with auto start off.
        ArioUnitySdkInterface.setSigninInProgress(true);
        ArioUnitySdkInterface.connectToArio();
        assertNotNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void callbacksWithoutAGameObjectAreDropped() throws Exception {
        // arioGameObject is a private static field, so it is cleared by reflection; with no game
        // object name, onSignInResult sends nothing and lastUnity stays null.
        java.lang.reflect.Field gameObject = ArioUnitySdkInterface.class.getDeclaredField("arioGameObject");
        gameObject.setAccessible(true);
        gameObject.set(null, "");
        ArioUnitySdkInterface.onSignInResult(true);
        assertNull(lastUnity());
    }

    /**
     * Loads every achievement into the callback "achievements" and returns that message, so each
     * use reflects the state at that moment.
     */
    private String achievements() {
        ArioUnitySdkInterface.loadAchievement("Game", "achievements", "app");
        return lastUnity();
    }

    @Test
    public void anIncrementalAchievementUnlocksAtItsTotal() {
        // Trace: ten_wins has a total of 10, so 4 steps leave it locked at 4; setting 9 and then
        // adding 1 reaches 10, which equals totalStep and unlocks it.
        ArioUnitySdkInterface.incrementAchievement("ten_wins", 4, "key");
        assertTrue(achievements().contains("\"id\":\"ten_wins\",\"name\":\"Ten wins\",\"description\":\"Win ten matches\","
                + "\"imageUrl\":\"https:\\/\\/store.example\\/achievements\\/ten_wins.png\",\"totalStep\":10,\"currentStep\":4,\"xp\":50,\"isUnlock\":false"));
        ArioUnitySdkInterface.setStepAchievement("ten_wins", 9, "key");
        ArioUnitySdkInterface.incrementAchievement("ten_wins", 1, "key");
        assertTrue(achievements().contains("\"currentStep\":10,\"xp\":50,\"isUnlock\":true"));
    }

    @Test
    public void unlocksAndResetsAnAchievement() {
        ArioUnitySdkInterface.unlockAchievement("first_win", "key");
        // first_win is the first entry of the list; the message is passed to assertTrue so that a
        // failure shows it.
        assertTrue(achievements(), achievements().startsWith("Game|achievements|{\"list\":[{\"id\":\"first_win\""));
        assertTrue(achievements().contains("\"xp\":10,\"isUnlock\":true"));
        ArioUnitySdkInterface.resetAchievementState("first_win", "key");
        // Resetting locks the achievement again, while its xp of 10 stays in the listing.
        assertTrue(achievements().contains("\"xp\":10,\"isUnlock\":false"));
    }

    @Test
    public void opensTheStoreScreens() {
        ArioUnitySdkInterface.showAllAchievements("app");
        ArioUnitySdkInterface.showLeaderboard("high_score", "app");
        ArioUnitySdkInterface.showAllLeaderboards("app");
        ArioUnitySdkInterface.rateOnGame();
        ShadowActivity screens = shadowOf(unity.get());
        // getNextStartedActivityForResult takes the most recently started screen first, so these
        // four lines run from rateOnGame back to showAllAchievements, which carries request code
        // 9002.
        assertEquals(app().getPackageName(), screens.getNextStartedActivityForResult().intent.getStringExtra("packageName"));
        assertEquals("com.quadavel.android.LEADERBOARDS", screens.getNextStartedActivityForResult().intent.getAction());
        assertEquals("high_score", screens.getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
        assertEquals(9002, screens.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void loadsTheLeaderboards() {
        ArioUnitySdkInterface.loadAllLeaderboardMetadata("Game", "boards", "app", "key");
        // Both boards are listed in their seeded order, each with its own scoreOrder as the server
        // holds it.
        assertEquals("Game|boards|{\"list\":[{\"id\":\"high_score\",\"name\":\"High score\",\"iconUrl\":\"https:\\/\\/store.example\\/leaderboards\\/high_score.png\",\"scoreOrder\":1},"
                + "{\"id\":\"fastest_lap\",\"name\":\"Fastest lap\",\"iconUrl\":\"https:\\/\\/store.example\\/leaderboards\\/fastest_lap.png\",\"scoreOrder\":0}]}", lastUnity());
    }

    @Test
    public void ranksTheSubmittedScores() {
        // Trace: high_score is seeded with one score of 900, so the submitted 500 ranks 2 below
        // it, and both entries come back, ranked 1 and 2.
        ArioUnitySdkInterface.submitScore("high_score", "500", "app", "key");
        ArioUnitySdkInterface.loadLeaderboardRecords("Game", "top", "high_score", 2, 1, 2, "app", "key");
        assertEquals("Game|top|{\"list\":[{\"leaderboardId\":\"high_score\",\"rank\":1,\"score\":900,\"playerName\":\"Sara\",\"playerIconUrl\":\"https:\\/\\/store.example\\/avatars\\/p-7.png\",\"collection\":1,\"timestamp\":2},"
                + "{\"leaderboardId\":\"high_score\",\"rank\":2,\"score\":500,\"playerName\":\"Nika\",\"playerIconUrl\":\"https:\\/\\/store.example\\/avatars\\/p-1024.png\",\"collection\":1,\"timestamp\":2}]}", lastUnity());
        // The current player's record alone: rank 2 with the 500 just submitted.
        ArioUnitySdkInterface.loadCurrentPlayerRecord("Game", "mine", "high_score", 2, 1, "app", "key");
        assertTrue(lastUnity(), lastUnity().startsWith("Game|mine|{\"list\":[{\"leaderboardId\":\"high_score\",\"rank\":2,\"score\":500,\"playerName\":\"Nika\""));
        ArioUnitySdkInterface.loadPlayerCenteredRecords("Game", "around", "high_score", 2, 1, 1, "app", "key");
        // The pattern allows exactly one object in the list, and that object must hold rank 2: the
        // record centred on the player.
        assertTrue(lastUnity(), lastUnity().matches("Game\\|around\\|\\{\"list\":\\[\\{[^{]*\"rank\":2,[^{]*}]}"));
    }

    @Test
    public void aScoreThatIsNoNumberCountsAsZero() {
        ArioUnitySdkInterface.loadCurrentPlayerRecord("Game", "mine", "fastest_lap", 2, 1, "app", "key");
        // Before anything is submitted, the player has no record on fastest_lap, so the list is
        // empty rather than absent.
        assertEquals("Game|mine|{\"list\":[]}", lastUnity());
        ArioUnitySdkInterface.submitScore("fastest_lap", "12x", "app", "key");
        ArioUnitySdkInterface.loadCurrentPlayerRecord("Game", "mine", "fastest_lap", 2, 1, "app", "key");
        // The non-numeric "12x" was stored as 0, and as the only record on the board it ranks 1.
        assertTrue(lastUnity(), lastUnity().contains("\"rank\":1,\"score\":0,\"playerName\":\"Nika\""));
    }
}
