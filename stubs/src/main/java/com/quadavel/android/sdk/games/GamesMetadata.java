/*
 * Stand-in for the store's game-services SDK (see StandInServer): the store's pages, which need
 * the store app on the device, the player's profile and the update check.
 */
package com.quadavel.android.sdk.games;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quadavel.android.sdk.StandInServer;
import com.quadavel.android.sdk.common.api.ArioGameApiClient;
import com.quadavel.android.sdk.common.api.DataBuffer;
import com.quadavel.android.sdk.common.api.PendingResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GamesMetadata {

    public static class LoadPlayerResult {
        private final JSONObject profile;

        public LoadPlayerResult(JSONObject profile) {
            this.profile = profile;
        }

        public DataBuffer<Player> getPlayer() {
            List<Player> players = new ArrayList<>();
            if (profile != null) {
                players.add(new Player(profile));
            }
            return new DataBuffer<>(players);
        }
    }

    public Intent getGamePageIntent(String packageName, Context context) throws PackageManager.NameNotFoundException {
        return storePage(context, "GAME_PAGE").putExtra("packageName", packageName);
    }

    public Intent getCommentOnGameIntent(String packageName, Context context) throws PackageManager.NameNotFoundException {
        return storePage(context, "COMMENT").putExtra("packageName", packageName);
    }

    public Intent getDeveloperGamesIntent(String developerId, Context context) throws PackageManager.NameNotFoundException {
        return storePage(context, "DEVELOPER_GAMES").putExtra("developerId", developerId);
    }

    /** Compares the installed version code of the game's package with the latest the store has. */
    public PendingResult<CheckUpdateResult> checkUpdate(ArioGameApiClient client, String packageName) {
        long installed;
        try {
            installed = client.server.app.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        return new PendingResult<>(new CheckUpdateResult(installed, client.server.data.optLong("latestVersionCode")));
    }

    private static Intent storePage(Context context, String name) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(StandInServer.STORE_PACKAGE, 0);
        return StandInServer.screen(name);
    }
}
