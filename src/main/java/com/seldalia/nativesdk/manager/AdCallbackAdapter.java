/*
 * Adapts ad callbacks from AdMobBridge into calls on the owning SdkManager. Results go to
 * notifyAdCallback, with 0 for success and a nonzero code for errors. Outcomes and mediation names
 * are recorded through logAdEvent, and interstitial, rewarded and banner events each get their own
 * mediation tag.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ads.callback.BannerListener;
import ads.callback.InterstitialListener;
import ads.callback.RewardedListener;
import ads.callback.TimeoutConfig;
import app.ad.support.MediationNames;

class AdCallbackAdapter extends AdMobBridge {
    final SdkManager owner;

    AdCallbackAdapter(SdkManager owner, Activity activity, TimeoutConfig config, String testDeviceId) {
        super(activity, config, testDeviceId);
        this.owner = owner;
    }

    @Override
    public void reportErrorCode(String cbName, int code) {
        // A code of 0 is replaced by ERROR_GENERIC before it is reported.
        if(code == 0) code = AdMobBridge.ERROR_GENERIC;
        // The lambda below needs an effectively final copy, because code is reassigned above.
        int finalCode = code;
        // The error reaches the callback 3000 ms later on the main thread, while the log entry is
        // written at once; the success paths notify immediately.
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                owner.notifyAdCallback(finalCode, cbName), 3000);
        owner.logAdEvent("code", "none", code);
    }

    @Override
    public void notifySuccess(String cbName) {
        // Unlike reportSuccess, this notifies without logging an event.
        owner.notifyAdCallback(0, cbName);
    }

    @Override
    public void reportSuccess(String cbName) {
        owner.notifyAdCallback(0, cbName);
        owner.logAdEvent("code", "none", 0);
    }

    @Override
    public void reportEvent(String cbName, String type, String mediation) {
        // Stays empty for any other type, or when normalizeMediation yields an empty string, so
        // nothing is logged in those cases.
        String mediationMsg = "";
        if(type.equals(InterstitialListener.TYPE_INTERSTITIAL)) {
            mediationMsg = MediationNames.normalizeMediation(mediation, "it");
        }
        else if(type.equals(RewardedListener.TYPE_REWARDED_VIDEO)) {
            mediationMsg = MediationNames.normalizeMediation(mediation, "rw");
        }
        else if(type.equals(BannerListener.TYPE_BANNER)) {
            mediationMsg = MediationNames.normalizeMediation(mediation, "BN");
        }
        if(!TextUtils.isEmpty(mediationMsg)) {
            owner.logAdEvent("mediation", mediationMsg, 0);
        }
    }
}
