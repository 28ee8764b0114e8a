/*
 * Stand-in for the store's game-services SDK (see StandInServer): the game's achievements from
 * the server's data, and the signed-in player's progress on them.
 */
package com.quadavel.android.sdk.games.achievement;

import android.content.Intent;

import com.quadavel.android.sdk.StandInServer;
import com.quadavel.android.sdk.common.api.ArioGameApiClient;
import com.quadavel.android.sdk.common.api.DataBuffer;
import com.quadavel.android.sdk.common.api.PendingResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UnityAchievements {
    private static final int UNLOCKED = 0;
    private static final int LOCKED = 1;

    public static class LoadAchievementsResult {
        private final DataBuffer<Achievement> achievements;

        LoadAchievementsResult(DataBuffer<Achievement> achievements) {
            this.achievements = achievements;
        }

        public DataBuffer<Achievement> getAchievements() {
            return achievements;
        }
    }

    public PendingResult<LoadAchievementsResult> load(ArioGameApiClient client, boolean forceReload, String appId) {
        List<Achievement> achievements = new ArrayList<>();
        JSONArray definitions = client.server.data.optJSONArray("achievements");
        for (int i = 0; i < definitions.length(); i++) {
            JSONObject definition = definitions.optJSONObject(i);
            int[] progress = client.server.progress.get(definition.optString("id"));
            achievements.add(new Achievement(definition, progress != null ? progress : new int[]{0, LOCKED}));
        }
        return new PendingResult<>(new LoadAchievementsResult(new DataBuffer<>(achievements)));
    }

    public void unlock(ArioGameApiClient client, String id, String appKey) {
        int[] progress = progress(client, id);
        if (progress != null) {
            progress[1] = UNLOCKED;
        }
    }

    public void increment(ArioGameApiClient client, String id, int steps, String appKey) {
        int[] progress = progress(client, id);
        if (progress != null) {
            setSteps(client, id, progress[0] + steps, appKey);
        }
    }

    /** An incremental achievement unlocks when its steps reach its total. */
    public void setSteps(ArioGameApiClient client, String id, int steps, String appKey) {
        int[] progress = progress(client, id);
        if (progress != null) {
            int total = definition(client.server, id).optInt("totalSteps");
            progress[0] = Math.min(steps, total);
            if (total > 0 && steps >= total) {
                progress[1] = UNLOCKED;
            }
        }
    }

    public void resetAchievementState(ArioGameApiClient client, String id, String appKey) {
        if (progress(client, id) != null) {
            client.server.progress.remove(id);
        }
    }

    public Intent getAchievementsIntent(ArioGameApiClient client, String appId) {
        return StandInServer.screen("ACHIEVEMENTS").putExtra("appId", appId);
    }

    /** The player's progress on a known achievement; null when it is unknown or nobody is connected. */
    private static int[] progress(ArioGameApiClient client, String id) {
        if (!client.isConnected() || definition(client.server, id) == null) {
            return null;
        }
        return client.server.progress.computeIfAbsent(id, key -> new int[]{0, LOCKED});
    }

    private static JSONObject definition(StandInServer server, String id) {
        JSONArray definitions = server.data.optJSONArray("achievements");
        for (int i = 0; i < definitions.length(); i++) {
            if (definitions.optJSONObject(i).optString("id").equals(id)) {
                return definitions.optJSONObject(i);
            }
        }
        return null;
    }
}
