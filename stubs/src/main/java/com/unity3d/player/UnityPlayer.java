/*
 * Stand-in for Unity's engine class UnityPlayer (Unity cannot run here): only what the plugin
 * calls. UnitySendMessage logs each message under the tag "Unity" as "object|method|message", so
 * that tests and the example can read what Unity would get.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    /** The activity Unity runs in, set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /**
     * Unity calls the method on the GameObject; this never does.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "|" + method + "|" + message);
    }
}
