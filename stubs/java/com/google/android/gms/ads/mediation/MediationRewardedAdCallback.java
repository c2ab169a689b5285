// Stand-in for Google Mobile Ads: how an adapter reports a rewarded ad's showing.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void reportAdClicked();

    void onAdFailedToShow(AdError error);

    void onAdOpened();

    void onVideoStart();

    void onUserEarnedReward(RewardItem reward);

    void onVideoComplete();

    void onAdClosed();
}
