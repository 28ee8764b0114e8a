/*
 * Stand-in for the store's game-services SDK (see StandInServer): one player's ranked score.
 */
package com.quadavel.android.sdk.games.leaderboard;

import org.json.JSONObject;

public class LeaderboardScore {
    private final String leaderboardId;
    private final long rank;
    private final JSONObject entry;

    LeaderboardScore(String leaderboardId, long rank, JSONObject entry) {
        this.leaderboardId = leaderboardId;
        this.rank = rank;
        this.entry = entry;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return entry.optLong("score");
    }

    public String getScoreHolderDisplayName() {
        return entry.optString("playerName");
    }

    public String getScoreHolderIconImageUrl() {
        return entry.optString("playerIconUrl");
    }
}
