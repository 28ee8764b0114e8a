/*
 * Stand-in for the store's game-services SDK (see StandInServer): one saved game.
 */
package com.quadavel.android.sdk.games.save;

import org.json.JSONObject;

public class SnapshotClient {
    private final JSONObject snapshot;

    SnapshotClient(JSONObject snapshot) {
        this.snapshot = snapshot;
    }

    public JSONObject getSnapshot() {
        return snapshot;
    }
}
