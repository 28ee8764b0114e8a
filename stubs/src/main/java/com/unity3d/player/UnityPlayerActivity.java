/*
 * Stand-in for Unity's engine activity (Unity cannot run here): an Activity that becomes
 * UnityPlayer.currentActivity when it is created. Nothing more.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's also builds and shows the player.
        UnityPlayer.currentActivity = this;
    }
}
