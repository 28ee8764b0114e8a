/*
 * Robolectric tests for the 002 ArioUnityPlayerActivity and the static calls of
 * ArioUnitySdkInterface. Before each test the store is set up through Host and the activity is
 * launched afresh. The tests then call the interface directly and compare what Unity received, as
 * "object|method|argument" strings from Host.unity(), or read state straight from StandInServer.
 */
package com.quadavel.unity.sdk.android;

import static com.quadavel.unity.sdk.android.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.quadavel.android.sdk.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Controller of the activity launched in setUp; tests pass it to Host helpers or take the
     * activity from it with get().
     */
    private ActivityController<ArioUnityPlayerActivity> unity;

    @Before
    public void setUp() {
        installStore();
        unity = launch(ArioUnityPlayerActivity.class);
    }

    @Test
    public void theActivityKeepsTheClientConnectedWhileStarted() {
        assertConnectedWhileStarted(unity);
    }

    @Test
    public void signsOutAndInAgain() {
        ArioUnitySdkInterface.signIn("Game", "signedIn");
        ArioUnitySdkInterface.signOut("Game", "signedOut");
        assertFalse(ArioUnitySdkInterface.isConnetedToArio());
        // A sign-out while already signed out still sends a message, but with 0: the third
        // expected entry.
        ArioUnitySdkInterface.signOut("Game", "signedOut");
        // This sign-in is not complete until answer replies to the screen started for
        // RC_ARIO_AUTH; only then does the fourth message, signedIn|1, arrive and the client count
        // as connected.
        ArioUnitySdkInterface.signIn("Game", "signedIn");
        answer(unity.get(), RC_ARIO_AUTH);
        assertEquals(Arrays.asList("Game|signedIn|1", "Game|signedOut|1", "Game|signedOut|0", "Game|signedIn|1"), unity());
        assertTrue(ArioUnitySdkInterface.isConnetedToArio());
    }

    @Test
    public void aReconnectNoSignInAskedForIsNotSent() throws Exception {
        assertAReconnectNoSignInAskedForIsNotSent(unity, () -> ArioUnitySdkInterface.loadAchievement("Game", "achievement", "none", "app"));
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
        // "12x" is not a number, so the server records it as 0.
        ArioUnitySdkInterface.submitScore("fastest_lap", "12x", "app", "key");
        // The default of -1 for optLong tells a missing score field apart from the 0 the plugin
        // sent.
        assertEquals(0, StandInServer.of(app()).scores.get("fastest_lap").get(0).optLong("score", -1));
    }

    @Test
    public void findsTheStoreApp() {
        assertTrue(ArioUnitySdkInterface.isStorePackageInstalled());
        // Removing the package by this name flips the answer, so isStorePackageInstalled goes by
        // that package name.
        shadowOf(app().getPackageManager()).deletePackage("com.quadavel.android");
        assertFalse(ArioUnitySdkInterface.isStorePackageInstalled());
    }
}
