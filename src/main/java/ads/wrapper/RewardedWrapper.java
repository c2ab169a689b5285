/*
 * Loads and shows one RewardedAd, acting as its own load callback and handing show-time events to
 * a RewardedCallbackAdapter. load keeps the listener that gets ON_LOADED or ON_FAILED. show checks
 * that the ad is loaded, stores its listener in showCallback for the adapter to read, and creates
 * a fresh adapter for that show. isRewardEarned reports whether a reward has been earned on this
 * wrapper.
 */
package ads.wrapper;

import android.app.Activity;
import android.content.Context;

import ads.events.AdEvent;
import ads.events.AdEventListener;
import ads.events.AdStatus;

import app.ad.support.AppUtils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.nativesdk.manager.AdLoadManager;

public class RewardedWrapper extends RewardedAdLoadCallback {
    AdEventListener showCallback;
    private AdEventListener loadCallback;
    /**
     * Package-private so the adapter can set it. It starts false and nothing in this class clears
     * it, so once a reward is earned it stays true for later shows.
     */
    boolean rewardEarned = false;
    private RewardedAd rewardedAd;
    public String adIdPrefix = AppUtils.withRandomSuffix("rw_");

    private RewardedAdCallback callback;

    public RewardedWrapper() {
    }

    private void createCallback() {
        callback = new RewardedCallbackAdapter(this);
    }

    public String getMediatorName() {
        if (rewardedAd != null && rewardedAd.getResponseInfo() != null) return rewardedAd.getResponseInfo().getMediationAdapterClassName();
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        AppUtils.logDebug("PPRewardedAd finalize");
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
        loadCallback.onEvent(AdEvent.ON_FAILED, AdStatus.fromAdError(loadAdError));
    }

    @Override
    public void onRewardedAdLoaded() {
        loadCallback.onEvent(AdEvent.ON_LOADED, AdStatus.success());
        AppUtils.logDebug("RewardedAd load mediation: " + getMediatorName());
    }

    public void load(Context context, String adId, AdEventListener callback) {
        loadCallback = callback;
        rewardedAd = new RewardedAd(context, adId);
        rewardedAd.loadAd(AdLoadManager.newAdRequest(), this);
    }

    public void show(Activity activity, AdEventListener callback) {
        // A rejected show reports NOT_LOADED to its own listener and leaves showCallback as it
        // was.
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            callback.onEvent(AdEvent.ON_FAILED, AdStatus.fromCode(AdStatus.NOT_LOADED));
            return;
        }
        showCallback = callback;
        createCallback();
        rewardedAd.show(activity, this.callback);
    }

    public boolean isRewardEarned() {
        return rewardEarned;
    }
}
