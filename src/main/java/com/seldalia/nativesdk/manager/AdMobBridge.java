/*
 * Bridges named callers to the Google Mobile Ads SDK, keeping loaded interstitials, rewarded ads
 * and banner views in maps keyed by a caller-supplied name. Load calls create an ad and attach a
 * listener object that receives this bridge and the name; the put methods store an ad under its
 * name. Show, attach, hide and destroy look the ad up by that name and report per name through
 * reportErrorCode, reportSuccess and notifySuccess. MobileAds is initialized at most once per
 * process through a flag shared with AdLoadManager, and lifecycle calls are forwarded to
 * AdLifecycle.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import vendor.ads.lifecycle.AdLifecycle;
import ads.callback.BannerListener;
import ads.callback.InterstitialListener;
import ads.callback.RewardedListener;
import ads.callback.RewardedLoadListener;
import ads.callback.TimeoutConfig;
import app.ad.sdk.AppResources;
import app.ad.support.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdMobBridge {
    /**
     * Negative result codes passed to reportErrorCode; only the first three are visible outside
     * the package.
     */
    public static int ERROR_GENERIC = -1;
    public static int ERROR_UNSUPPORTED = -10;
    public static int ERROR_LIMIT_REACHED = -99;
    static int ERROR_INVALID_STATE = -2;
    static int ERROR_EMPTY_PLACEMENT = -4;
    static int ERROR_AD_NULL = -5;
    static int ERROR_AD_NOT_LOADED = -6;
    static int ERROR_NOT_ATTACHED = -7;
    private final Activity activity;
    private final String testDeviceId;
    /**
     * Supplies the per-type caps checked before each load: getLoadTimeout for interstitials,
     * getShowTimeout for rewarded ads and getCloseTimeout for banners.
     */
    private final TimeoutConfig adLimits;
    private final Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    private final Map<String, RewardedAd> rewardedAds = new HashMap<>();
    private final Map<String, AdView> bannerAds = new HashMap<>();
    /**
     * Last ad looked up by a show call; it stays referenced after its map entry is removed, until
     * onDestroy clears it.
     */
    private InterstitialAd currentInterstitialAd;
    private RewardedAd currentRewardedAd;
    /**
     * Built once in initSdk, after any test device is configured, and reused by the interstitial
     * and banner loads.
     */
    private AdRequest adRequest;

    /**
     * The activity is kept for the bridge's whole life and used for creating ads, attaching views
     * and forwarding lifecycle calls; the SDK is set up during construction.
     */
    public AdMobBridge(Activity activity, TimeoutConfig adLimits, String testDeviceId) {
        this.activity = activity;
        this.testDeviceId = testDeviceId;
        this.adLimits = adLimits;
        currentInterstitialAd = null;
        currentRewardedAd = null;
        initSdk();
    }

    private void initSdk() {
        // AppUtils.mobileAdsInitialized is shared with AdLoadManager and set before initializing, so
        // MobileAds.initialize runs only for the first caller in the process, whichever class that
        // is.
        if (!AppUtils.mobileAdsInitialized) {
            AppUtils.mobileAdsInitialized = true;
            MobileAds.initialize(activity, initializationStatus -> {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    if (status != null) {
                        AppUtils.logDebug("Admob Adapter: " + String.format(
                                Locale.ENGLISH, "name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
                    }
                }

            });
        }
        // Setting the test device changes the global request configuration for every later request
        // in the process.
        if (!TextUtils.isEmpty(testDeviceId)) {
            setTestDeviceId(testDeviceId);
        }
        adRequest = new AdRequest.Builder().build();
    }

    private void setTestDeviceId(String devId) {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add(devId);
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
    }

    /**
     * An empty name is only logged, as there is no name to report under; an empty placement or a
     * full map is reported under the given name.
     */
    public void loadInterstitialAd(String cbName, String placementId) {
        if (TextUtils.isEmpty(cbName)) {
            AppUtils.logError("loadInterstitialAdV3 cbName empty");
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            AppUtils.logError("loadInterstitialAdV3 require placementId");
            reportErrorCode(cbName, ERROR_EMPTY_PLACEMENT);
            return;
        }
        // Refused only while the map holds more entries than the cap, so a cap of 3 still allows a
        // load when 3 entries are stored.
        if (interstitialAds.size() > adLimits.getLoadTimeout()) {
            reportErrorCode(cbName, ERROR_LIMIT_REACHED);
            return;
        }
        InterstitialAd adMobInterstitialAd = new InterstitialAd(activity);
        adMobInterstitialAd.setAdUnitId(placementId);
        adMobInterstitialAd.loadAd(adRequest);
        adMobInterstitialAd.setAdListener(new InterstitialListener(this, cbName, adMobInterstitialAd));
    }

    /**
     * Same checks as loadInterstitialAd with the rewarded cap; the load itself goes through
     * loadRewardedAd.
     */
    public void loadRewardedVideoAd(String cbName, String placementId) {
        if (TextUtils.isEmpty(cbName)) {
            AppUtils.logError("loadRewardedVideoAdbV3 cbName empty");
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            AppUtils.logError("loadRewardedVideoAdbV3 require placementId");
            reportErrorCode(cbName, ERROR_EMPTY_PLACEMENT);
            return;
        }
        if (rewardedAds.size() > adLimits.getShowTimeout()) {
            reportErrorCode(cbName, ERROR_LIMIT_REACHED);
            return;
        }
        loadRewardedAd(cbName, placementId);
    }

    /**
     * Places a stored banner over the activity content. position is split on a separator from
     * string resources: the second part picks top, center or the default bottom-center, and the
     * third is a margin in pixels, positive for top and negative for bottom, so "-30" sets a
     * bottom margin of 30. An unparsable margin counts as 0.
     */
    public void attachBannerAd(String cbName, String position) {
        AdView adView = bannerAds.get(cbName);
        if (adView == null) {
            reportErrorCode(cbName, ERROR_AD_NULL);
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String[] parts = position.split(activity.getString(AppResources.string_split_char));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (parts.length > 1) {
            if (parts[1].equals(BannerListener.POSITION_TOP))
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            else if (parts[1].equals(BannerListener.POSITION_CENTER))
                params.gravity = Gravity.CENTER;
        }
        if (parts.length > 2) {
            int margin = 0;
            try {
                margin = Integer.parseInt(parts[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (margin > 0)
                params.topMargin = margin;
            else if (margin < 0)
                params.bottomMargin = -margin;
        }
        // A view can have only one parent, so it is detached from any earlier container before
        // being added again.
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        activity.addContentView(adView, params);
        reportSuccess(cbName);
    }

    public void removeBannerAd(String cbName) {
        if (!TextUtils.isEmpty(cbName))
            bannerAds.remove(cbName);
    }

    public void removeInterstitialAd(String cbName) {
        if (!TextUtils.isEmpty(cbName))
            interstitialAds.remove(cbName);
    }

    public void removeRewardedAd(String cbName) {
        if (!TextUtils.isEmpty(cbName))
            rewardedAds.remove(cbName);
    }

    /**
     * Each stored name is shown once: after show its map entry is dropped, while an ad that is not
     * loaded yet is reported and left in the map.
     */
    public void showInterstitialAd(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            AppUtils.logError("showInterstitialAdV3 cbName empty");
            return;
        }
        currentInterstitialAd = interstitialAds.get(cbName);
        if (currentInterstitialAd == null) {
            reportErrorCode(cbName, ERROR_AD_NULL);
            return;
        }
        if (!currentInterstitialAd.isLoaded()) {
            reportErrorCode(cbName, ERROR_AD_NOT_LOADED);
            return;
        }
        currentInterstitialAd.show();
        removeInterstitialAd(cbName);
    }

    /**
     * Unlike interstitials, a rewarded ad that is not loaded is also dropped from the map, so the
     * name must be loaded again.
     */
    public void showRewardedVideoAd(String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            AppUtils.logError("showRewardedVideoAdV3 cbName empty");
            return;
        }

        currentRewardedAd = rewardedAds.get(cbName);
        if (currentRewardedAd == null) {
            AppUtils.logError("showRewardedVideoAdV3 mRewardedAd null");
            reportErrorCode(cbName, ERROR_AD_NULL);
            return;
        }
        if (!currentRewardedAd.isLoaded()) {
            AppUtils.logError("showRewardedVideoAdV3 mRewardedAd not loaded");
            reportErrorCode(cbName, ERROR_AD_NOT_LOADED);
            removeRewardedAd(cbName);
            return;
        }
        // Outcomes of the show go to a RewardedListener built with the bridge, the name and the
        // ad.
        currentRewardedAd.show(activity, new RewardedListener(this, cbName, currentRewardedAd));
        removeRewardedAd(cbName);
    }

    /**
     * Creates a smart-size banner view with its listener and starts loading; the view is not
     * placed on screen here, which is left to attachBannerAd.
     */
    public void loadBannerAd(String cbName, String placementId) {
        if (TextUtils.isEmpty(cbName)) {
            AppUtils.logError("showBannerAdV3 cbName empty");
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            AppUtils.logError("showBannerAdV3 require placementId");
            reportErrorCode(cbName, ERROR_EMPTY_PLACEMENT);
            return;
        }
        if (bannerAds.size() > adLimits.getCloseTimeout()) {
            reportErrorCode(cbName, ERROR_LIMIT_REACHED);
            return;
        }

        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(placementId);
        adView.setAdListener(new BannerListener(this, cbName, adView));
        adView.loadAd(adRequest);
    }

    private void loadRewardedAd(String cbName, String placementId) {
        // Rewarded loads get a freshly built request instead of the shared adRequest.
        RewardedAd rewardedAd = new RewardedAd(activity, placementId);
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedLoadListener(this, cbName, rewardedAd));
    }

    public void onResume() {
        AdLifecycle.onResume(activity);
    }

    /**
     * Detaches without destroying, so the banner stays stored under its name and can be attached
     * again; a banner already off screen is reported as ERROR_NOT_ATTACHED.
     */
    public void hideBannerAd(String cbName) {
        AdView adView = bannerAds.get(cbName);
        if (adView == null) {
            reportErrorCode(cbName, ERROR_AD_NULL);
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            notifySuccess(cbName);
        } else
            reportErrorCode(cbName, ERROR_NOT_ATTACHED);
    }

    public void onStop() {
    }

    /**
     * The name is dropped from the map before the view is torn down, so later calls with that name
     * report ERROR_AD_NULL.
     */
    public void destroyBannerAd(String cbName) {
        AdView adView = bannerAds.get(cbName);
        if (adView == null) {
            reportErrorCode(cbName, ERROR_AD_NULL);
            return;
        }
        removeBannerAd(cbName);
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        adView.removeAllViews();
        adView.destroy();
        notifySuccess(cbName);
    }

    public void onPause() {
        AdLifecycle.onPause(activity);
    }

    public void onBackPressed() {
        AdLifecycle.onBackPressed(activity);
    }

    /**
     * Lets go of every ad held: banners leave the screen and are destroyed, the maps are emptied.
     */
    public void onDestroy() {
        for (AdView adView : bannerAds.values()) {
            if (adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);
            adView.destroy();
        }
        bannerAds.clear();
        interstitialAds.clear();
        rewardedAds.clear();
        currentInterstitialAd = null;
        currentRewardedAd = null;
    }

    public void reportEvent(String cbName, String adType, String mediation) {
        throw null;
    }

    public void onAdCompleted(String cbName) {
    }

    public void reportSuccess(String cbName) {
        throw null;
    }

    public void onAdClicked(String cbName) {
    }

    public void reportErrorCode(String cbName, int code) {
        throw null;
    }

    public void notifySuccess(String cbName) {
        throw null;
    }

    /**
     * The put methods ignore an empty name or a null ad, and replace any entry already stored
     * under the name.
     */
    public void putInterstitialAd(String cbName, InterstitialAd ad) {
        if (TextUtils.isEmpty(cbName) || ad == null) return;
        interstitialAds.put(cbName, ad);
    }

    public void putRewardedAd(String cbName, RewardedAd ad) {
        if (TextUtils.isEmpty(cbName) || ad == null) return;
        rewardedAds.put(cbName, ad);
    }

    public void putBannerAd(String cbName, AdView adView) {
        if (TextUtils.isEmpty(cbName) || adView == null) return;
        bannerAds.put(cbName, adView);
    }

    public void clearCache() {
        com.chartboost.sdk.Chartboost.clearCache();
    }
}
