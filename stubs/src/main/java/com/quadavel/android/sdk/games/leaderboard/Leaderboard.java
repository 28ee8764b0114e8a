/*
 * Stand-in for the store's game-services SDK (see StandInServer): a leaderboard of the game.
 */
package com.quadavel.android.sdk.games.leaderboard;

import org.json.JSONObject;

public class Leaderboard {
    private final JSONObject definition;

    Leaderboard(JSONObject definition) {
        this.definition = definition;
    }

    public String getLeaderboardId() {
        return definition.optString("id");
    }

    public String getDisplayName() {
        return definition.optString("name");
    }

    public String getIconImageUrl() {
        return definition.optString("iconUrl");
    }

    /** 1 when a larger score is better, 0 when a smaller one is. */
    public int getScoreOrder() {
        return definition.optInt("scoreOrder");
    }
}
