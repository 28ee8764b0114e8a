/*
 * Stand-in for the store's game server (sign-in, player profile, achievements, leaderboards,
 * saved games, update check), which cannot be had here. Plain and in memory: one per device
 * (application), starting from server.json beside it, as the store's developer console would
 * hold the game, and keeping what the calls write.
 */
package com.quadavel.android.sdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class StandInServer {
    public static final String STORE_PACKAGE = "com.quadavel.android";

    private static StandInServer current;

    public final Context app;
    public final JSONObject data;
    public boolean signedIn;
    /** Per achievement id: {current steps, state}; state 0 is unlocked, 1 is locked. */
    public final Map<String, int[]> progress = new HashMap<>();
    /** Per leaderboard id: one entry (playerName, playerIconUrl, score) a player. */
    public final Map<String, List<JSONObject>> scores = new HashMap<>();
    /** Saved games by their secret key. */
    public final Map<String, JSONObject> snapshots = new HashMap<>();

    private StandInServer(Context app) {
        this.app = app;
        try (Scanner in = new Scanner(StandInServer.class.getResourceAsStream("server.json"), "UTF-8")) {
            data = new JSONObject(in.useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONArray boards = data.optJSONArray("leaderboards");
        for (int i = 0; i < boards.length(); i++) {
            List<JSONObject> entries = new ArrayList<>();
            JSONArray seeded = boards.optJSONObject(i).optJSONArray("scores");
            for (int j = 0; seeded != null && j < seeded.length(); j++) {
                entries.add(seeded.optJSONObject(j));
            }
            scores.put(boards.optJSONObject(i).optString("id"), entries);
        }
    }

    /** The server of the device that the context runs on. */
    public static StandInServer of(Context context) {
        Context app = context.getApplicationContext();
        if (current == null || current.app != app) {
            current = new StandInServer(app);
        }
        return current;
    }

    /** The signed-in player's profile, or null. */
    public JSONObject player() {
        return signedIn ? data.optJSONObject("player") : null;
    }

    /** An intent for one of the store app's screens. */
    public static Intent screen(String name) {
        return new Intent(STORE_PACKAGE + "." + name).setPackage(STORE_PACKAGE);
    }
}
