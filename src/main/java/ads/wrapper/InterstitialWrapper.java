/*
 * Wraps one InterstitialAd and routes its SDK events to two AdEventListeners. The listener from
 * load gets ON_LOADED or ON_FAILED, and the listener from show gets ON_OPENED, ON_CLICKED and
 * ON_CLOSED. show needs a finished load: if the ad is missing or not yet loaded, it reports
 * NOT_LOADED at once and the SDK is not called.
 */
package ads.wrapper;

import android.content.Context;

import ads.events.AdEvent;
import ads.events.AdEventListener;
import ads.events.AdStatus;

import app.ad.support.AppUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.manager.AdLoadManager;

public class InterstitialWrapper extends AdListener {
    public InterstitialWrapper() {
    }

    /**
     * Becomes true on the first open, and this class never sets it back to false.
     */
    public boolean isShown() { return shown; }

    public String adIdPrefix = AppUtils.withRandomSuffix("rw_");
    private boolean shown = false;
    private InterstitialAd interstitialAd;
    private AdEventListener showCallback; //on show/close callback
    private AdEventListener callback; //on load/fail callback

    public String getMediatorName() {
        if (interstitialAd != null && interstitialAd.getResponseInfo() != null) return interstitialAd.getResponseInfo().getMediationAdapterClassName();
        return null;
    }

    public void load(Context context, String adId, AdEventListener callback) {
        this.callback = callback;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.loadAd(AdLoadManager.newAdRequest());
        interstitialAd.setAdListener(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        AppUtils.logDebug("PPInterstitialAd finalize");
    }

    /**
     * Click, open and close events use showCallback, which only show sets, so they reach the
     * listener given to the latest show call.
     */
    @Override
    public void onAdClicked() {
        showCallback.onEvent(AdEvent.ON_CLICKED, AdStatus.success());
    }

    @Override
    public void onAdClosed() {
        showCallback.onEvent(AdEvent.ON_CLOSED, AdStatus.success());
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        callback.onEvent(AdEvent.ON_FAILED, AdStatus.fromAdError(error));
    }

    @Override
    public void onAdLoaded() {
        callback.onEvent(AdEvent.ON_LOADED, AdStatus.success());
        AppUtils.logDebug("PPInterstitialAd load mediation: " + getMediatorName());
    }

    @Override
    public void onAdOpened() {
        shown = true;
        showCallback.onEvent(AdEvent.ON_OPENED, AdStatus.success());
    }

    public void show(AdEventListener callback) {
        // The listener is stored before the loaded check, so even a NOT_LOADED result replaces the
        // listener that later show events would use.
        this.showCallback = callback;
        if (interstitialAd != null && interstitialAd.isLoaded()) interstitialAd.show();
        else {
            showCallback.onEvent(AdEvent.ON_FAILED, AdStatus.fromCode(AdStatus.NOT_LOADED));
        }
    }
}
