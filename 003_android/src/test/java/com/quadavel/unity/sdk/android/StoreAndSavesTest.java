/*
 * Robolectric tests for the 003 plugin's store pages, screenshot posting, update check and saved
 * games, each run on a player activity launched with auto sign-in on. Plain starts are read from
 * the application's shadow, and screens started for a result from the activity's shadow. Unity's
 * messages are read through Host.unity(). Removing the store package in a test shows the calls'
 * behaviour without the store.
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoreAndSavesTest {
    private ArioUnityPlayerActivity unity;

    @Before
    public void setUp() {
        installStore();
        ArioUnitySdkInterface.setAutoStartSignInFlow(true);
        unity = launch(ArioUnityPlayerActivity.class).get();
    }

    @Test
    public void opensTheStorePagesOnlyWithTheStore() {
        assertTrue(ArioUnitySdkInterface.isStorePackageInstalled());
        ArioUnitySdkInterface.showGamePage();
        ArioUnitySdkInterface.showDeveloperPage("dev-3");
        // Robolectric hands back the newest start first, so the developer page comes before the
        // game page started just above it.
        assertEquals("dev-3", shadowOf(app()).getNextStartedActivity().getStringExtra("developerId"));
        Intent game = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.quadavel.android.GAME_PAGE", game.getAction());
        assertEquals(app().getPackageName(), game.getStringExtra("packageName"));
        shadowOf(app().getPackageManager()).deletePackage("com.quadavel.android");
        assertFalse(ArioUnitySdkInterface.isStorePackageInstalled());
        ArioUnitySdkInterface.showDeveloperPage("dev-3");
        // Without the store package, the page call starts nothing and shows only a toast.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("Ario not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postsOnlyImagesAsScreenshots() throws Exception {
        // An upper-case extension is still taken as an image, while shot.txt below is refused.
        File shot = new File(app().getCacheDir(), "SHOT.PNG");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        ArioUnitySdkInterface.showPostScreenshot(shot.getPath(), "app");
        assertArrayEquals(new byte[]{1, 2, 3}, shadowOf(unity).getNextStartedActivityForResult().intent.getByteArrayExtra("image"));
        // Clears the application's list of starts, so the null below comes from the second call
        // alone.
        shadowOf(app()).getNextStartedActivity();
        File notes = new File(app().getCacheDir(), "shot.txt");
        Files.write(notes.toPath(), new byte[]{1});
        ArioUnitySdkInterface.showPostScreenshot(notes.getPath(), "app");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void tellsTheLatestVersionWhenAnUpdateIsNeeded() {
        // The first check, at the app's initial version code, reports 2 as the latest version;
        // once the package's version code is raised to 2, the check reports -1.
        ArioUnitySdkInterface.checkUpdateForGame("Game", "update");
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).setLongVersionCode(2);
        ArioUnitySdkInterface.checkUpdateForGame("Game", "update");
        assertEquals(Arrays.asList("Game|update|2", "Game|update|-1"), unity());
    }

    @Test
    public void savesLoadsAndDeletesSnapshots() {
        // Text that is JSON comes back unchanged; plain text comes back wrapped as {"snapshot":
        // ...}; after deleteSnapshot the load still answers, with nothing after the last bar.
        ArioUnitySdkInterface.saveSnapshot("{\"level\":3}", "slot");
        ArioUnitySdkInterface.loadSnapshot("Game", "loaded", "slot");
        ArioUnitySdkInterface.saveSnapshot("level 4", "slot");
        ArioUnitySdkInterface.loadSnapshot("Game", "loaded", "slot");
        ArioUnitySdkInterface.deleteSnapshot("slot");
        ArioUnitySdkInterface.loadSnapshot("Game", "loaded", "slot");
        assertEquals(Arrays.asList("Game|loaded|{\"level\":3}", "Game|loaded|{\"snapshot\":\"level 4\"}", "Game|loaded|"), unity());
    }
}
