// Stand-in for Pangle's TTAdSdk: set-up and the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void init(Context context, TTAdConfig config) {
        // Only logs, unlike Pangle's set-up.
        Log.i("Pangle", "init app " + config.appId);
    }
}
