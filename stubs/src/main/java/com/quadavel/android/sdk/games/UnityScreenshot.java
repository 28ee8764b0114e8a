/*
 * Stand-in for the store's game-services SDK (see StandInServer): the store's screen that posts
 * a screenshot.
 */
package com.quadavel.android.sdk.games;

import android.content.Intent;

import com.quadavel.android.sdk.StandInServer;
import com.quadavel.android.sdk.common.api.ArioGameApiClient;

public class UnityScreenshot {
    public Intent getScreenshotIntent(ArioGameApiClient client, byte[] image, String appId) {
        return StandInServer.screen("SCREENSHOT").putExtra("image", image).putExtra("appId", appId);
    }
}
