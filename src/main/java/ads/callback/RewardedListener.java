/*
 * Turns the show-time events of one rewarded ad into AdMobBridge reports and decides at close
 * whether the user was rewarded. Opening reports a "rewarded_video" event and clears rewardEarned,
 * and onUserEarnedReward sets it and calls onAdCompleted. Closing reads the flag to choose between
 * notifySuccess and an ERROR_GENERIC error, then resets it.
 */
package ads.callback;

import app.ad.support.AppUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.seldalia.nativesdk.manager.AdMobBridge;

public class RewardedListener extends RewardedAdCallback {
    private final AdMobBridge listener;
    private final String adId;
    /**
     * Starts true and is reset to true after each close, so the flag is false at close time only
     * when an open had no reward after it.
     */
    private boolean rewardEarned = true;
    private final RewardedAd rewardedAd;
    public static String TYPE_REWARDED_VIDEO = "rewarded_video";

    public RewardedListener(AdMobBridge listener, String adId, RewardedAd rewardedAd){
        this.listener = listener;
        this.adId = adId;
        this.rewardedAd = rewardedAd;
    }

    public String getMediatorName() {
        if (rewardedAd != null && rewardedAd.getResponseInfo() != null) return rewardedAd.getResponseInfo().getMediationAdapterClassName();
        return "unknown";
    }

    @Override
    public void onRewardedAdClosed() {
        super.onRewardedAdClosed();
        // Example: an open followed by a close with no reward leaves the flag false, so the bridge
        // gets ERROR_GENERIC instead of success.
        if (!rewardEarned) {
            this.listener.reportErrorCode(adId, AdMobBridge.ERROR_GENERIC);
        }
        else {
            this.listener.notifySuccess(adId);
        }
        this.rewardEarned = true;
    }

    @Override
    public void onRewardedAdFailedToShow(AdError error) {
       listener.reportErrorCode(adId, error.getCode());
    }

    @Override
    public void onRewardedAdOpened() {
        super.onRewardedAdOpened();
        this.rewardEarned = false;
        this.listener.reportEvent(adId, TYPE_REWARDED_VIDEO, getMediatorName());
        AppUtils.logDebug("RewardedAd show mediation: " + getMediatorName());
    }

    @Override
    public void onUserEarnedReward(RewardItem item) {
        this.rewardEarned = true;
        this.listener.onAdCompleted(adId);
    }
}
