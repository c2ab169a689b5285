/*
 * Bridges banner AdView events to AdMobBridge under one adId. A load failure passes the SDK error
 * code to reportErrorCode, and a load stores the view with putBannerAd before calling
 * reportSuccess. An open reports a "banner" event with the mediation adapter name, and close
 * events are ignored.
 */
package ads.callback;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.manager.AdMobBridge;

public class BannerListener extends AdListener {
    private final AdMobBridge listener;
    private final String adId;
    private final AdView adView;

    public BannerListener(AdMobBridge listener, String adId, AdView adView){
        this.listener = listener;
        this.adId = adId;
        this.adView = adView;
    }

    public static String POSITION_TOP = "top";
    public static String POSITION_CENTER = "center";
    public static String TYPE_BANNER = "banner";

    /**
     * Falls back to "unknown" when there is no view or the SDK has no response info yet, as before
     * a load completes.
     */
    public String getMediatorName() {
        if (adView != null && adView.getResponseInfo() != null) return adView.getResponseInfo().getMediationAdapterClassName();
        return "unknown";
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        listener.reportErrorCode(adId, error.getCode());
    }

    @Override
    public void onAdLoaded() {
        this.listener.putBannerAd(adId, this.adView);
        this.listener.reportSuccess(adId);
    }

    @Override
    public void onAdOpened() {
        this.listener.reportEvent(adId, TYPE_BANNER, getMediatorName());
    }

    @Override
    public void onAdClosed() {
    }
}
