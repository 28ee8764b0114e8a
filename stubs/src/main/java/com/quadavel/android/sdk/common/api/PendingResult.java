/*
 * Stand-in for the store's game-services SDK (see StandInServer): the answer of a call, handed to
 * the callback as soon as it is set.
 */
package com.quadavel.android.sdk.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
