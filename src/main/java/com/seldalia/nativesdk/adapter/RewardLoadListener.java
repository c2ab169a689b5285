package com.seldalia.nativesdk.adapter;

import c.d.b.c.q;
import c.d.b.c.y;
import app.ad.support.AppUtils;

import com.google.android.gms.ads.AdError;

/**
 * Forwards load outcomes to the load callback most recently stored by the adapter.
 */
class RewardLoadListener implements q.b_2 {
    final BUAdapter adapter;

    RewardLoadListener(BUAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(int code, String message) {
        adapter.adLoaded.set(false);
        AppUtils.logDebug("loadRewardVideoAd, errorCode =" + code + ",msg=" + message);
        if (null != adapter.loadCallback) {
            adapter.loadCallback.onFailure(
                    new AdError(code, message, Thread.currentThread().getStackTrace()[2].getMethodName()));
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void a(y rewardVideoAd) {
        // The show listener is attached before onSuccess, and the callback returned by onSuccess
        // is kept to receive show events.
        adapter.adLoaded.set(true);
        adapter.rewardVideoAd = rewardVideoAd;
        adapter.rewardVideoAd.a(adapter.showListener);
        if (null != adapter.loadCallback) {
            adapter.rewardedCallback = adapter.loadCallback.onSuccess(adapter);
        }
    }
}
