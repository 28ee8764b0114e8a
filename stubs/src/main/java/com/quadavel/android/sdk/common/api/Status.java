/*
 * Stand-in for the store's game-services SDK (see StandInServer): 0 is success, 4 asks the player
 * to sign in first.
 */
package com.quadavel.android.sdk.common.api;

public class Status {
    public static final Status SUCCESS = new Status(0);
    public static final Status SIGN_IN_REQUIRED = new Status(4);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    /** SUCCESS where the call went through, else SIGN_IN_REQUIRED. */
    public static PendingResult<Status> of(boolean success) {
        return new PendingResult<>(success ? SUCCESS : SIGN_IN_REQUIRED);
    }
}
