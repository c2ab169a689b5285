/*
 * Receives the result of a load started by BUAdapter.loadRewardedAd and writes it into that
 * adapter's shared fields, so showAd and RewardShowListener can act on it.
 */
package com.seldalia.nativesdk.adapter;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import app.ad.support.AppUtils;

import com.google.android.gms.ads.AdError;

class RewardLoadListener implements TTAdNative.RewardVideoAdListener {
    final BUAdapter adapter;

    RewardLoadListener(BUAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(int code, String message) {
        // Clearing the flag keeps showAd from playing an older ad after a failed load.
        adapter.adLoaded.set(false);
        AppUtils.logDebug("loadRewardVideoAd, errorCode =" + code + ",msg=" + message);
        if (null != adapter.loadCallback) {
            adapter.loadCallback.onFailure(
                    new AdError(code, message, Thread.currentThread().getStackTrace()[2].getMethodName()));
        }
    }

    @Override
    public void onRewardVideoCached() {
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
        adapter.adLoaded.set(true);
        adapter.rewardVideoAd = rewardVideoAd;
        // The show listener has to be attached before the ad is shown so that playback events
        // reach rewardedCallback.
        adapter.rewardVideoAd.setRewardAdInteractionListener(adapter.showListener);
        if (null != adapter.loadCallback) {
            // rewardedCallback comes only from onSuccess; if no load callback was stored, it stays
            // null and every relay in RewardShowListener is skipped.
            adapter.rewardedCallback = adapter.loadCallback.onSuccess(adapter);
        }
    }
}
