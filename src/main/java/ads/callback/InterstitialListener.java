/*
 * Relays the events of one interstitial ad to AdMobBridge under its adId. A load stores the ad
 * with putInterstitialAd and then reports success, and a load failure passes the SDK error code.
 * An open reports an "interstitial" event with the mediation adapter name, a click forwards to
 * onAdClicked, and closing is handled as the end of the show.
 */
package ads.callback;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.manager.AdMobBridge;

public class InterstitialListener extends AdListener {
    private final AdMobBridge listener;
    private final String adId;
    private final InterstitialAd interstitialAd;

    public InterstitialListener(AdMobBridge listener, String adId, InterstitialAd interstitialAd) {
        this.listener = listener;
        this.adId = adId;
        this.interstitialAd = interstitialAd;
    }

    public static String TYPE_INTERSTITIAL = "interstitial";

    public String getMediatorName() {
        if (interstitialAd != null && interstitialAd.getResponseInfo() != null) return interstitialAd.getResponseInfo().getMediationAdapterClassName();
        return "unknown";
    }

    @Override
    public void onAdClicked() {
        this.listener.onAdClicked(adId);
    }

    /**
     * Closing is the only completion signal for an interstitial here: it calls notifySuccess and
     * then onAdCompleted, in that order.
     */
    @Override
    public void onAdClosed() {
        this.listener.notifySuccess(adId);
        this.listener.onAdCompleted(adId);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        listener.reportErrorCode(adId, error.getCode());
    }

    @Override
    public void onAdLoaded() {
        this.listener.putInterstitialAd(adId, interstitialAd);
        this.listener.reportSuccess(adId);
    }

    @Override
    public void onAdOpened() {
        this.listener.reportEvent(adId, TYPE_INTERSTITIAL, getMediatorName());
    }
}
