/*
 * Stand-in for the store's game-services SDK (see StandInServer).
 */
package com.quadavel.android.sdk.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
