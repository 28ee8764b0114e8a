/*
 * Stand-in for the store's game-services SDK (see StandInServer): the game's leaderboards from
 * the server's data and the scores submitted to them, one a player, ranked by each leaderboard's
 * score order.
 */
package com.quadavel.android.sdk.games.leaderboard;

import android.content.Intent;

import com.quadavel.android.sdk.StandInServer;
import com.quadavel.android.sdk.common.api.ArioGameApiClient;
import com.quadavel.android.sdk.common.api.DataBuffer;
import com.quadavel.android.sdk.common.api.PendingResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityLeaderboards {

    public static class LeaderboardMetadataResult {
        private final DataBuffer<Leaderboard> leaderboards;

        LeaderboardMetadataResult(DataBuffer<Leaderboard> leaderboards) {
            this.leaderboards = leaderboards;
        }

        public DataBuffer<Leaderboard> getLeaderboards() {
            return leaderboards;
        }
    }

    public static class LoadScoresResult {
        private final DataBuffer<LeaderboardScore> scores;

        LoadScoresResult(List<LeaderboardScore> scores) {
            this.scores = new DataBuffer<>(scores);
        }

        public DataBuffer<LeaderboardScore> getScores() {
            return scores;
        }
    }

    public static class LoadPlayerScoreResult {
        private final LeaderboardScore score;

        LoadPlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        public LeaderboardScore getScore() {
            return score;
        }
    }

    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(ArioGameApiClient client, boolean forceReload, String appId, String key) {
        List<Leaderboard> leaderboards = new ArrayList<>();
        JSONArray definitions = client.server.data.optJSONArray("leaderboards");
        for (int i = 0; i < definitions.length(); i++) {
            leaderboards.add(new Leaderboard(definitions.optJSONObject(i)));
        }
        return new PendingResult<>(new LeaderboardMetadataResult(new DataBuffer<>(leaderboards)));
    }

    /** Keeps the connected player's best score on a known leaderboard. */
    public void submitScore(ArioGameApiClient client, String leaderboardId, long score, String appId, String key) {
        List<JSONObject> entries = client.server.scores.get(leaderboardId);
        JSONObject player = client.server.player();
        if (!client.isConnected() || entries == null || player == null) {
            return;
        }
        JSONObject old = playerEntry(entries, player);
        if (old == null || isBetter(client, leaderboardId, score, old.optLong("score"))) {
            entries.remove(old);
            Map<String, Object> entry = new HashMap<>();
            entry.put("playerName", player.optString("name"));
            entry.put("playerIconUrl", player.optString("avatarUrl"));
            entry.put("score", score);
            entries.add(new JSONObject(entry));
        }
    }

    public Intent getLeaderboardIntent(ArioGameApiClient client, String leaderboardId, String appId) {
        return StandInServer.screen("LEADERBOARD").putExtra("leaderboardId", leaderboardId).putExtra("appId", appId);
    }

    public Intent getAllLeaderboardsIntent(ArioGameApiClient client, String appId) {
        return StandInServer.screen("LEADERBOARDS").putExtra("appId", appId);
    }

    public PendingResult<LoadScoresResult> loadTopScores(ArioGameApiClient client, String leaderboardId, int timeSpan, int collection, int maxResults, String appId, String key) {
        List<LeaderboardScore> ranked = ranked(client, leaderboardId);
        return new PendingResult<>(new LoadScoresResult(ranked.subList(0, Math.min(maxResults, ranked.size()))));
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(ArioGameApiClient client, String leaderboardId, int timeSpan, int collection, String appId, String key) {
        List<LeaderboardScore> ranked = ranked(client, leaderboardId);
        int index = playerIndex(client, ranked);
        return new PendingResult<>(new LoadPlayerScoreResult(index < 0 ? null : ranked.get(index)));
    }

    /** At most maxResults scores around the player's, or the top ones when the player has none. */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(ArioGameApiClient client, String leaderboardId, int timeSpan, int collection, int maxResults, String appId, String key) {
        List<LeaderboardScore> ranked = ranked(client, leaderboardId);
        int from = Math.max(0, Math.min(playerIndex(client, ranked) - maxResults / 2, ranked.size() - maxResults));
        return new PendingResult<>(new LoadScoresResult(ranked.subList(from, Math.min(from + maxResults, ranked.size()))));
    }

    private static List<LeaderboardScore> ranked(ArioGameApiClient client, String leaderboardId) {
        List<JSONObject> entries = new ArrayList<>(client.server.scores.getOrDefault(leaderboardId, new ArrayList<JSONObject>()));
        entries.sort((a, b) -> isBetter(client, leaderboardId, a.optLong("score"), b.optLong("score")) ? -1
                : isBetter(client, leaderboardId, b.optLong("score"), a.optLong("score")) ? 1 : 0);
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (JSONObject entry : entries) {
            ranked.add(new LeaderboardScore(leaderboardId, ranked.size() + 1, entry));
        }
        return ranked;
    }

    private static boolean isBetter(ArioGameApiClient client, String leaderboardId, long score, long than) {
        JSONArray definitions = client.server.data.optJSONArray("leaderboards");
        for (int i = 0; i < definitions.length(); i++) {
            if (definitions.optJSONObject(i).optString("id").equals(leaderboardId)) {
                return definitions.optJSONObject(i).optInt("scoreOrder") == 1 ? score > than : score < than;
            }
        }
        return false;
    }

    private static int playerIndex(ArioGameApiClient client, List<LeaderboardScore> ranked) {
        JSONObject player = client.server.player();
        for (int i = 0; player != null && i < ranked.size(); i++) {
            if (ranked.get(i).getScoreHolderDisplayName().equals(player.optString("name"))) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject playerEntry(List<JSONObject> entries, JSONObject player) {
        for (JSONObject entry : entries) {
            if (entry.optString("playerName").equals(player.optString("name"))) {
                return entry;
            }
        }
        return null;
    }
}
