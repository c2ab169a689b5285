// Stand-in for Pangle's TTRewardVideoAd: show opens it, completes the video, earns one "reward" and closes it (posted).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdVideoBarClick();

        void onVideoError();

        void onAdShow();

        void onSkippedVideo();

        void onRewardVerify(boolean verify, int amount, String name);

        void onVideoComplete();

        void onAdClose();
    }

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // With no listener this stub shows nothing, whereas Pangle still plays the ad.
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "reward");
            listener.onAdClose();
        });
    }
}
