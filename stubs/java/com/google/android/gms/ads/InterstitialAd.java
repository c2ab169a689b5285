// Stand-in for Google Mobile Ads: an interstitial that loads (posted) when it has an ad unit id; show opens and closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private ResponseInfo responseInfo;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            // An empty id fails the load here, whereas Google's InterstitialAd throws
            // IllegalStateException when the unit id is unset.
            loaded = !TextUtils.isEmpty(adUnitId);
            if (loaded) responseInfo = new ResponseInfo(InterstitialAd.class.getName());
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(new LoadAdError(1, "Ad unit id is empty", "com.google.android.gms.ads"));
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            if (listener == null) return;
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
