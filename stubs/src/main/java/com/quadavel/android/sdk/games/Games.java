/*
 * Stand-in for the store's game-services SDK (see StandInServer): the entry point whose members
 * the plugin calls as Games.X.call(...).
 */
package com.quadavel.android.sdk.games;

import com.quadavel.android.sdk.common.api.ArioGameApiClient;
import com.quadavel.android.sdk.common.api.PendingResult;
import com.quadavel.android.sdk.common.api.Status;
import com.quadavel.android.sdk.games.achievement.UnityAchievements;
import com.quadavel.android.sdk.games.leaderboard.UnityLeaderboards;
import com.quadavel.android.sdk.games.save.Snapshot;

public final class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games";

    public static final UnityAchievements UnityAchievements = new UnityAchievements();
    public static final UnityLeaderboards UnityLeaderBoards = new UnityLeaderboards();
    public static final GamesMetadata GamesMetadata = new GamesMetadata();
    public static final UnityScreenshot UnityScreenshot = new UnityScreenshot();
    public static final Snapshot UnitySnapshot = new Snapshot();

    /** Signs the player out of this device; it takes a connected client. */
    public static PendingResult<Status> signOut(ArioGameApiClient client) {
        boolean connected = client.isConnected();
        if (connected) {
            client.server.signedIn = false;
        }
        return Status.of(connected);
    }
}
