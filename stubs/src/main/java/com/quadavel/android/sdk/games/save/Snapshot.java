/*
 * Stand-in for the store's game-services SDK (see StandInServer): the connected player's saved
 * games, kept under their secret keys.
 */
package com.quadavel.android.sdk.games.save;

import com.quadavel.android.sdk.common.api.ArioGameApiClient;
import com.quadavel.android.sdk.common.api.DataBuffer;
import com.quadavel.android.sdk.common.api.PendingResult;
import com.quadavel.android.sdk.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Snapshot {

    public static class SnapshotResult {
        private final DataBuffer<SnapshotClient> snapshots;

        SnapshotResult(List<SnapshotClient> snapshots) {
            this.snapshots = new DataBuffer<>(snapshots);
        }

        public DataBuffer<SnapshotClient> getSnapshotBuffer() {
            return snapshots;
        }
    }

    public PendingResult<Status> savedSnapshot(ArioGameApiClient client, JSONObject data, String secretKey) {
        if (client.isConnected()) {
            client.server.snapshots.put(secretKey, data);
        }
        return Status.of(client.isConnected());
    }

    public PendingResult<SnapshotResult> loadSnapshot(ArioGameApiClient client, String secretKey) {
        List<SnapshotClient> found = new ArrayList<>();
        JSONObject saved = client.server.snapshots.get(secretKey);
        if (client.isConnected() && saved != null) {
            found.add(new SnapshotClient(saved));
        }
        return new PendingResult<>(new SnapshotResult(found));
    }

    public PendingResult<Status> deleteSnapshot(ArioGameApiClient client, String secretKey) {
        if (client.isConnected()) {
            client.server.snapshots.remove(secretKey);
        }
        return Status.of(client.isConnected());
    }
}
