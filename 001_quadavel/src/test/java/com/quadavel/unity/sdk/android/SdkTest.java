/*
 * Tests ArioUnitySdkInterface on the player activity with automatic sign-in turned on, so launch's
 * answered sign-in leaves the client connected. It checks sign-in and sign-out, the connect and
 * reconnect rules, achievements, scores and store screens, reading Unity's messages through Host.
 */
package com.quadavel.unity.sdk.android;

import static com.quadavel.unity.sdk.android.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quadavel.android.sdk.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private ActivityController<ArioUnityPlayerActivity> unity;

    @Before
    public void setUp() {
        installStore();
        // Turned on before launch so that the activity's first connect opens the sign-in screen
        // that launch answers.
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
        ArioUnitySdkInterface.signOut();
        assertFalse(ArioUnitySdkInterface.isConnetedToArio());
        ArioUnitySdkInterface.isLoginInArio("Game", "login");
        ArioUnitySdkInterface.signIn("Game", "signedIn");
        answer(unity.get(), RC_ARIO_AUTH);
        ArioUnitySdkInterface.isLoginInArio("Game", "login");
        // A 1 means signed in. The 0 comes after signOut, and the second sign-in completes through
        // the answered screen.
        assertEquals(java.util.Arrays.asList("Game|signedIn|1", "Game|login|0", "Game|signedIn|1", "Game|login|1"), unity());
    }

    @Test
    public void aReconnectNoSignInAskedForIsNotSent() throws Exception {
        assertAReconnectNoSignInAskedForIsNotSent(unity, () -> ArioUnitySdkInterface.isLoginInArio("Game", "login"));
    }

    @Test
    public void aCancelledSignInFails() {
        ArioUnitySdkInterface.signOut();
        ArioUnitySdkInterface.signIn("Game", "signedIn");
        assertNotNull(shadowOf(app()).getNextStartedActivity());
        // A cancelled result with no data reports 0 to the signIn callback.
        shadowOf(unity.get()).callOnActivityResult(RC_ARIO_AUTH, Activity.RESULT_CANCELED, null);
        assertEquals("Game|signedIn|0", lastUnity());
    }

    @Test
    public void theSignInScreenOpensOnlyWhenAskedFor() {
        ArioUnitySdkInterface.signIn("Game", "signedIn");
        ArioUnitySdkInterface.signOut();
        // With automatic sign-in off, connecting opens no screen and reports 0 to the callback
        // that signIn named. setSigninInProgress(true) lets the next connect open the screen.
        ArioUnitySdkInterface.setAutoStartSignInFlow(false);
        ArioUnitySdkInterface.connectToArio();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("Game|signedIn|0", lastUnity());
        ArioUnitySdkInterface.setSigninInProgress(true);
        ArioUnitySdkInterface.connectToArio();
        assertNotNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void changesAndLoadsAnAchievement() {
        assertAchievementChangesAndLoadsById();
    }

    @Test
    public void opensTheStoreScreens() {
        assertOpensStoreScreens(unity.get());
    }

    @Test
    public void submitsAScoreThatIsNoNumberAsZero() {
        ArioUnitySdkInterface.submitScore("fastest_lap", "12x", "app", "key");
        // A score that does not parse is stored as 0. The -1 default would only show if the score
        // field were missing.
        assertEquals(0, StandInServer.of(app()).scores.get("fastest_lap").get(0).optLong("score", -1));
    }

    @Test
    public void showsTheGamePageOnlyWithTheStore() {
        assertTrue(ArioUnitySdkInterface.isStorePackageInstalled());
        ArioUnitySdkInterface.showGamePage("com.example.game");
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.example.game", page.getStringExtra("packageName"));
        shadowOf(app().getPackageManager()).deletePackage("com.quadavel.android");
        assertFalse(ArioUnitySdkInterface.isStorePackageInstalled());
        ArioUnitySdkInterface.showGamePage("com.example.game");
        // Without the store package, showGamePage starts no page and only toasts.
        assertEquals("Ario not found", ShadowToast.getTextOfLatestToast());
    }
}
