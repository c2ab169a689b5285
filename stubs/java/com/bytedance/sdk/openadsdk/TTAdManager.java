// Stand-in for Pangle's TTAdManager: SDK version, GDPR and the ad loader.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public String getSDKVersion() {
        return "1.0.0.0";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /**
     * Ignored here, unlike Pangle.
     */
    public void setGdpr(int gdpr) {}
}
