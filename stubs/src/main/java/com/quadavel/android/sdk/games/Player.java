/*
 * Stand-in for the store's game-services SDK (see StandInServer): the player's profile.
 */
package com.quadavel.android.sdk.games;

import org.json.JSONObject;

public class Player {
    private final JSONObject profile;

    public Player(JSONObject profile) {
        this.profile = profile;
    }

    public String getPlayerId() {
        return profile.optString("id");
    }

    public String getDisplayName() {
        return profile.optString("name");
    }

    public String getIconImageUrl() {
        return profile.optString("avatarUrl");
    }

    public boolean isProfileVisible() {
        return profile.optBoolean("isPublic");
    }

    public LevelInfo getLevelInfo() {
        return new LevelInfo(new Level(profile.optInt("level")));
    }

    public static class LevelInfo {
        private final Level currentLevel;

        LevelInfo(Level currentLevel) {
            this.currentLevel = currentLevel;
        }

        public Level getCurrentLevel() {
            return currentLevel;
        }
    }

    public static class Level {
        private final int levelNumber;

        Level(int levelNumber) {
            this.levelNumber = levelNumber;
        }

        public int getLevelNumber() {
            return levelNumber;
        }
    }
}
