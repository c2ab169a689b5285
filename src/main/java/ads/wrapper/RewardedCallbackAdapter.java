/*
 * Forwards the show-time events of a rewarded ad to the owning RewardedWrapper's showCallback,
 * reading that field anew on each event. An earned reward is also recorded in the wrapper's
 * rewardEarned flag. Each event maps to one AdEvent, and a show failure carries the SDK error
 * converted by AdStatus.fromAdError.
 */
package ads.wrapper;

import ads.events.AdEvent;
import ads.events.AdStatus;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

class RewardedCallbackAdapter extends RewardedAdCallback {
    final RewardedWrapper wrapper;

    RewardedCallbackAdapter(RewardedWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    @Override
    public void onRewardedAdClosed() {
        wrapper.showCallback.onEvent(AdEvent.ON_CLOSED, AdStatus.success());
    }

    @Override
    public void onRewardedAdFailedToShow(AdError error) {
        wrapper.showCallback.onEvent(AdEvent.ON_FAILED, AdStatus.fromAdError(error));
    }

    @Override
    public void onRewardedAdOpened() {
        wrapper.showCallback.onEvent(AdEvent.ON_OPENED, AdStatus.success());
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        wrapper.showCallback.onEvent(AdEvent.ON_REWARD, AdStatus.success());
        wrapper.rewardEarned = true;
    }
}
