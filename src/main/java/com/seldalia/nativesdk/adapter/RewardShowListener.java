/*
 * Relays TTAdSdk playback events for the loaded rewarded video to the adapter's rewardedCallback,
 * which RewardLoadListener set. Each relay is skipped while that callback is null.
 */
package com.seldalia.nativesdk.adapter;

import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import app.ad.sdk.AppResources;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

class RewardShowListener implements TTRewardVideoAd.RewardAdInteractionListener {
    final BUAdapter adapter;

    RewardShowListener(BUAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdVideoBarClick() {
        if (adapter.rewardedCallback != null) {
            adapter.rewardedCallback.reportAdClicked();
        }
    }

    @Override
    public void onVideoError() {
        if (adapter.rewardedCallback != null) {
            adapter.rewardedCallback.onAdFailedToShow(
                    new AdError(0, "", Thread.currentThread().getStackTrace()[2].getMethodName()));
        }
    }

    @Override
    public void onAdShow() {
        if (adapter.rewardedCallback != null) {
            adapter.rewardedCallback.onAdOpened();
            // One show event is reported to mediation as both the ad opening and the video
            // starting.
            adapter.rewardedCallback.onVideoStart();
        }
    }

    @Override
    public void onSkippedVideo() {
    }

    @Override
    public void onRewardVerify(boolean verify, int amount, String name) {
        if (null != adapter.context) {
            // The toast appears on every reward check, even when verify is false.
            Toast.makeText(adapter.context, adapter.context.getString(AppResources.tt_toast_ad_on_rewarded), Toast.LENGTH_SHORT).show();
        }
        // A reward is reported only when TTAdSdk marks it verified, using the name and amount it
        // supplied.
        if (verify) {
            RewardItem reward = new RewardItemImpl(this, name, amount);
            if (adapter.rewardedCallback != null) {
                adapter.rewardedCallback.onUserEarnedReward(reward);
            }
        }
    }

    @Override
    public void onVideoComplete() {
        if (adapter.rewardedCallback != null) {
            adapter.rewardedCallback.onVideoComplete();
        }
    }

    @Override
    public void onAdClose() {
        if (adapter.rewardedCallback != null) {
            adapter.rewardedCallback.onAdClosed();
        }
    }
}
