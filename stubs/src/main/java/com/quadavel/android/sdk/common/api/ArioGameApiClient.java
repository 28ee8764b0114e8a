/*
 * Stand-in for the store's game-services SDK (see StandInServer): the client connects when the
 * player is signed in on this device, and fails with a ConnectionResult otherwise.
 */
package com.quadavel.android.sdk.common.api;

import android.content.Context;
import android.os.Bundle;

import com.quadavel.android.sdk.StandInServer;
import com.quadavel.android.sdk.common.ConnectionResult;
import com.quadavel.android.sdk.games.GamesMetadata;

public class ArioGameApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public ArioGameApiClient build() {
            return new ArioGameApiClient(this);
        }
    }

    public final StandInServer server;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    private ArioGameApiClient(Builder builder) {
        server = StandInServer.of(builder.context);
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public void connect() {
        if (server.signedIn) {
            connected = true;
            callbacks.onConnected(null);
        } else {
            failedListener.onConnectionFailed(new ConnectionResult());
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public PendingResult<Status> isLogin() {
        return Status.of(server.signedIn);
    }

    public PendingResult<GamesMetadata.LoadPlayerResult> getPlayerData() {
        return new PendingResult<>(new GamesMetadata.LoadPlayerResult(server.player()));
    }
}
