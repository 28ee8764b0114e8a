/*
 * Stand-in for the store's game-services SDK (see StandInServer).
 */
package com.quadavel.android.sdk.games;

public class CheckUpdateResult {
    private final long installedVersionCode;
    private final long lastVersionCode;

    public CheckUpdateResult(long installedVersionCode, long lastVersionCode) {
        this.installedVersionCode = installedVersionCode;
        this.lastVersionCode = lastVersionCode;
    }

    public boolean updateRequired() {
        return lastVersionCode > installedVersionCode;
    }

    public long lastVersionCode() {
        return lastVersionCode;
    }
}
