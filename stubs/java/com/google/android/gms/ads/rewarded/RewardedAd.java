// Stand-in for Google Mobile Ads: a rewarded ad that loads (posted) when it has an ad unit id; show opens it, earns one "reward" and closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private ResponseInfo responseInfo;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        main.post(() -> {
            loaded = !TextUtils.isEmpty(adUnitId);
            if (!loaded) {
                callback.onRewardedAdFailedToLoad(new LoadAdError(1, "Ad unit id is empty", "com.google.android.gms.ads"));
                return;
            }
            responseInfo = new ResponseInfo(RewardedAd.class.getName());
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        // Showing an ad that is not loaded, or is already shown, returns silently in this stub;
        // the SDK reports it through onRewardedAdFailedToShow.
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            callback.onRewardedAdOpened();
            // This stub always gives one reward of type "reward"; the SDK gives the reward set for
            // the ad unit.
            callback.onUserEarnedReward(new RewardItem() {
                public String getType() {
                    return "reward";
                }

                public int getAmount() {
                    return 1;
                }
            });
            callback.onRewardedAdClosed();
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
