/*
 * Receives the load result for one rewarded ad and reports it to AdMobBridge. A failure passes the
 * SDK error code to reportErrorCode. A successful load stores the ad with putRewardedAd before
 * calling reportSuccess, so the bridge already holds the ad when it hears of the success. Both the
 * load and the object's collection are logged for debugging.
 */
package ads.callback;

import app.ad.support.AppUtils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.nativesdk.manager.AdMobBridge;

public class RewardedLoadListener extends RewardedAdLoadCallback {
    private final AdMobBridge listener;
    private final String adId;
    private final RewardedAd rewardedAd;

    public RewardedLoadListener(AdMobBridge listener, String adId, RewardedAd rewardedAd) {
        this.listener = listener;
        this.adId = adId;
        this.rewardedAd = rewardedAd;
    }

    /**
     * Returns "unknown" until the ad has response info.
     */
    public String getMediatorName() {
        if (rewardedAd != null && rewardedAd.getResponseInfo() != null) return rewardedAd.getResponseInfo().getMediationAdapterClassName();
        return "unknown";
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        AppUtils.logDebug("IRewardVideoAdLoadCallback finalize " + adId);
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError error) {
        listener.reportErrorCode(adId, error.getCode());
    }

    @Override
    public void onRewardedAdLoaded() {
        super.onRewardedAdLoaded();
        listener.putRewardedAd(adId, rewardedAd);
        listener.reportSuccess(adId);
        AppUtils.logDebug("RewardedAd load mediation: " + getMediatorName());
    }
}
