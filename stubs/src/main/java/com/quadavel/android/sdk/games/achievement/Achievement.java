/*
 * Stand-in for the store's game-services SDK (see StandInServer): one achievement of the game
 * with the player's progress. toString() gives its fields as JSON.
 */
package com.quadavel.android.sdk.games.achievement;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Achievement {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    Achievement(JSONObject definition, int[] progress) {
        fields.put("achievementId", definition.optString("id"));
        fields.put("name", definition.optString("name"));
        fields.put("description", definition.optString("description"));
        fields.put("unlockedImageUrl", definition.optString("imageUrl"));
        fields.put("totalSteps", definition.optInt("totalSteps"));
        fields.put("currentSteps", progress[0]);
        fields.put("xpValue", definition.optLong("xp"));
        fields.put("state", progress[1]);
    }

    public String getAchievementId() {
        return (String) fields.get("achievementId");
    }

    public String getName() {
        return (String) fields.get("name");
    }

    public String getDescription() {
        return (String) fields.get("description");
    }

    public String getUnlockedImageUrl() {
        return (String) fields.get("unlockedImageUrl");
    }

    public int getTotalSteps() {
        return (Integer) fields.get("totalSteps");
    }

    public int getCurrentSteps() {
        return (Integer) fields.get("currentSteps");
    }

    public long getXpValue() {
        return (Long) fields.get("xpValue");
    }

    /** 0 when unlocked, 1 while locked. */
    public int getState() {
        return (Integer) fields.get("state");
    }

    @Override
    public String toString() {
        return new JSONObject(fields).toString();
    }
}
