/*
 * Keeps small pools of preloaded interstitial, rewarded and banner ads filled in the background
 * and serves them on demand. Setting an ad unit id, directly or through applyConfig, starts a
 * self-rescheduling load loop for that type on a shared main-looper handler. Each pass starts one
 * load, and the loop stops itself when its config is missing or its pool reaches the limit read in
 * initialize. The show, hide and close calls take ads from the pools, while onResume and the show
 * calls restart a stopped or stale loop through postIfExpired. Load outcomes and opened mediators
 * go to the AdDataListener as JSON events under one event name.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ads.events.AdConfig;
import ads.events.AdDataListener;
import ads.events.AdStatus;
import ads.wrapper.BannerAd;
import ads.wrapper.InterstitialWrapper;
import ads.wrapper.RewardedWrapper;
import app.ad.callback.CodeCallback;
import app.ad.callback.ItemCallback;
import app.ad.support.AppUtils;
import app.ad.support.MediationNames;
import app.ad.sdk.AppResources;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLoadManager {

    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance never
     * hands out a partly built object.
     */
    private static volatile AdLoadManager instance = null;
    /**
     * Pool sizes per ad type; they are static, so they outlive destroy() and keep whatever
     * initialize last read.
     */
    private static int interstitialLimit = 5;
    private static int rewardedLimit = 3;
    private static int bannerLimit = 2;
    /**
     * Every load pass and restart is posted to this main-looper handler, which lets destroy()
     * cancel all of them at once.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdDataListener listener;
    /**
     * Event name sent with every AdDataListener event; initialize replaces this default with a
     * string resource.
     */
    private String eventName = "pp_sdk_ad";
    /**
     * Set once the interstitial loop has been started; the show and resume paths only restart
     * loops whose flag is set.
     */
    private boolean interstitialRequested = false;

    //interstitial ads----------------------------
    private AdConfig interstitialConfig;
    /**
     * Last load failure, handed to show callers when the pool is empty; the next successful load
     * clears it.
     */
    private AdStatus lastInterstitialError = null;
    private final List<InterstitialWrapper> interstitialAds = new ArrayList<>();
    /**
     * One-shot callbacks waiting for the next successful load; notifyInterstitialLoaded calls them
     * and then clears the list.
     */
    private final List<CodeCallback> interstitialLoadListeners = new ArrayList<>();
    /**
     * Epoch seconds of the last interstitial pass that started a load: 0 before the first pass and
     * -1 once the loop has stopped itself, the three states isAdExpired tells apart.
     */
    private long interstitialLoadTime = 0;
    //end interstitial ads------------------------

    //rewarded ads--------------------------------
    private AdConfig rewardedConfig;
    private boolean rewardedRequested = false;
    private AdStatus lastRewardedError = null;
    private final List<RewardedWrapper> rewardedAds = new ArrayList<>();
    private final List<CodeCallback> rewardedLoadListeners = new ArrayList<>();
    /**
     * Same three-state stamp as interstitialLoadTime, for the rewarded loop.
     */
    private long rewardedLoadTime = 0;
    //end rewarded ads----------------------------

    //banner ads----------------------------------
    private AdConfig bannerConfig;
    private boolean bannerRequested = false;
    private AdStatus lastBannerError = null;
    private final List<BannerAd> bannerAds = new ArrayList<>();
    private final List<CodeCallback> bannerLoadListeners = new ArrayList<>();
    /**
     * Same three-state stamp, for the banner loop.
     */
    private long bannerLoadTime = 0;
    //end banner ads------------------------------

    public static AdLoadManager getInstance() {
        // The first check skips the lock once the instance exists; the second, made under the
        // lock, stops two threads from each creating one.
        if (instance == null) {
            synchronized (AdLoadManager.class) {
                if (instance == null) {
                    instance = new AdLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels every pending load pass and drops the pool; the next getInstance starts a new one.
     */
    public static void destroy() {
        // A null token removes every pending runnable on the shared handler, which stops all three
        // loops.
        mainHandler.removeCallbacksAndMessages(null);
        instance = null;
    }

    /**
     * One pass of the banner loop: it stops and marks bannerLoadTime -1 when no config is set or
     * the pool already holds bannerLimit ads; otherwise it starts one load and schedules the next
     * pass.
     */
    private void autoLoadBannerAd() {

        if (bannerConfig == null) {
            AppUtils.logDebug("BannerAdContext is null");
            bannerLoadTime = -1;
            return;
        }

        // Reaching the limit ends the loop instead of waiting; because the stamp becomes -1, a
        // later closeBannerAd or onResume restarts it through postIfExpired.
        if (bannerAds.size() >= bannerLimit) {
            AppUtils.logDebug("BannerAdList size is reach limit: " + bannerLimit);
            bannerLoadTime = -1;
            return;
        }

        // Stamped before the load starts, so isAdExpired measures time since the last pass began,
        // not since an ad arrived.
        bannerLoadTime = AppUtils.currentTimeSeconds();

        BannerAd bannerAd = new BannerAd();
        bannerAd.load(bannerConfig.getContext(), bannerConfig.getPlacementId(), (event, error) -> {
            AppUtils.logDebug("BannerAd load: " + event + " error:" + error.getMessage());
            switch (event) {
                case ON_LOADED:
                    lastBannerError = null;
                    // A banner refreshes and reports each new ad it loads; it stays one pool entry.
                    if (!bannerAds.contains(bannerAd)) bannerAds.add(bannerAd);
                    notifyBannerLoaded();
                    break;
                case ON_FAILED:
                    lastBannerError = error;
                    break;
            }
            // Every callback from the load, whatever its event, sends a load-result event carrying
            // the status code.
            sendLoadResultEvent(error.getCode(), "BN");
        });

        // randomDelay(20) gives 20 to 40 seconds; the next pass is scheduled whether or not this
        // load has reported yet.
        int delay = randomDelay(20);
        AppUtils.logDebug("autoLoadBannerAd delay: " + delay);
        mainHandler.postDelayed(this::autoLoadBannerAd, delay);
    }

    /**
     * Interstitial counterpart of autoLoadBannerAd with its own pool, limit and stamp; passes
     * repeat every 12 to 24 seconds until the pool holds interstitialLimit ads.
     */
    private void autoLoadInterstitialAd() {

        if (interstitialConfig == null) {
            AppUtils.logDebug("InterstitialAdContext is null");
            interstitialLoadTime = -1;
            return;
        }

        if (interstitialAds.size() >= interstitialLimit) {
            AppUtils.logDebug("InterstitialAdList size is reach limit: " + interstitialLimit);
            interstitialLoadTime = -1;
            return;
        }

        interstitialLoadTime = AppUtils.currentTimeSeconds();

        InterstitialWrapper interstitialAd = new InterstitialWrapper();
        interstitialAd.load(interstitialConfig.getContext(), interstitialConfig.getPlacementId(), (event, error) -> {
            AppUtils.logDebug("InterstitialAd load: " + event + " error:" + error.getMessage());
            switch (event) {
                case ON_LOADED:
                    lastInterstitialError = null;
                    // Appended at the end, while showInterstitialAd takes index 0, so the oldest
                    // loaded ad is shown first.
                    interstitialAds.add(interstitialAd);
                    notifyInterstitialLoaded();
                    break;
                case ON_FAILED:
                    lastInterstitialError = error;
                    break;
            }
            sendLoadResultEvent(error.getCode(), "it");
        });

        int delay = randomDelay(12);
        AppUtils.logDebug("autoLoadInterstitialAd delay: " + delay);
        mainHandler.postDelayed(this::autoLoadInterstitialAd, delay);
    }

    /**
     * Rewarded loop with the same flow as the interstitial one, repeating every 15 to 30 seconds
     * up to rewardedLimit ads.
     */
    private void autoLoadRewardedAd() {

        if (rewardedConfig == null) {
            AppUtils.logDebug("RewardedAdContext is null");
            rewardedLoadTime = -1;
            return;
        }

        if (rewardedAds.size() >= rewardedLimit) {
            AppUtils.logDebug("RewardedAdList size is reach limit: " + rewardedLimit);
            rewardedLoadTime = -1;
            return;
        }

        rewardedLoadTime = AppUtils.currentTimeSeconds();

        RewardedWrapper rewardedAd = new RewardedWrapper();
        rewardedAd.load(rewardedConfig.getContext(), rewardedConfig.getPlacementId(), (event, error) -> {
            AppUtils.logDebug("RewardedAd load: " + event + " error:" + error.getMessage());
            switch (event) {
                case ON_LOADED:
                    lastRewardedError = null;
                    rewardedAds.add(rewardedAd);
                    notifyRewardedLoaded();
                    break;
                case ON_FAILED:
                    lastRewardedError = error;
                    break;
            }
            sendLoadResultEvent(error.getCode(), "rw");
        });

        int delay = randomDelay(15);
        AppUtils.logDebug("autoLoadRewardedAd delay: " + delay);
        mainHandler.postDelayed(this::autoLoadRewardedAd, delay);
    }

    /**
     * Calls every queued banner listener with the current pool size and then empties the queue, so
     * each queued listener fires once.
     */
    private void notifyBannerLoaded() {
        if (bannerLoadListeners.size() == 0) return;
        for (CodeCallback listener : bannerLoadListeners) {
            listener.onCode(bannerAds.size());
        }
        bannerLoadListeners.clear();
    }

    private void notifyInterstitialLoaded() {
        if (interstitialLoadListeners.size() == 0) return;
        for (CodeCallback listener : interstitialLoadListeners) {
            listener.onCode(interstitialAds.size());
        }
        interstitialLoadListeners.clear();
    }

    private void notifyRewardedLoaded() {
        if (rewardedLoadListeners.size() == 0) return;
        for (CodeCallback listener : rewardedLoadListeners) {
            listener.onCode(rewardedAds.size());
        }

        rewardedLoadListeners.clear();
    }

    /**
     * Must run before the id setters for its limits and event name to apply; MobileAds itself is
     * initialized here only if no other class has done it yet.
     */
    public void initialize(Context context, AdDataListener listener) {
        this.listener = listener;
        interstitialLimit = readIntResource(context, AppResources.am_interstitial_ad_limit, interstitialLimit);
        rewardedLimit = readIntResource(context, AppResources.am_rewarded_ad_limit, rewardedLimit);
        bannerLimit = readIntResource(context, AppResources.am_banner_ad_limit, bannerLimit);
        eventName = context.getString(AppResources.sdk_event_name_ad);
        initSdk(context);
    }

    private void initSdk(Context context) {
        // Shares AppUtils.mobileAdsInitialized with AdMobBridge. The flag is set before
        // initializing, so only the first caller in the process initializes MobileAds.
        if (AppUtils.mobileAdsInitialized) return;
        AppUtils.mobileAdsInitialized = true;
        MobileAds.initialize(context, initializationStatus -> {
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

    public void setInterstitialAdId(Context context, String adId) {
        // interstitialRequested guards only the interstitial loop. A null context or an empty id
        // leaves it false, so the call can be retried; after one success, later ids are ignored.
        if (interstitialRequested) return;
        if (context == null) {
            AppUtils.logDebug("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            AppUtils.logDebug("adId is empty");
            return;
        }

        // The config is stored before the first pass is posted, because a pass returns at once on
        // a null config.
        interstitialConfig = new AdConfig(context, adId);
        mainHandler.post(this::autoLoadInterstitialAd);
        interstitialRequested = true;
    }

    /**
     * Same one-shot guard as setInterstitialAdId, for the rewarded loop.
     */
    public void setRewardedAdId(Context context, String adId) {
        if (rewardedRequested) return;
        if (context == null) {
            AppUtils.logDebug("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            AppUtils.logDebug("adId is empty");
            return;
        }

        rewardedConfig = new AdConfig(context, adId);
        mainHandler.post(this::autoLoadRewardedAd);
        rewardedRequested = true;
    }

    /**
     * Same one-shot guard, for the banner loop.
     */
    public void setBannerAdId(Context context, String adId) {
        if (bannerRequested) return;
        if (context == null) {
            AppUtils.logDebug("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            AppUtils.logDebug("adId is empty");
            return;
        }

        bannerConfig = new AdConfig(context, adId);
        mainHandler.post(this::autoLoadBannerAd);
        bannerRequested = true;
    }

    /**
     * Hands each ad unit id present in the JSON config to its pool: "interstitial", "rewarded"
     * and "banner".
     */
    public static void applyConfig(Context context, String config) {
        // Malformed JSON is only logged and leaves every loop as it was; absent keys are skipped,
        // and a key whose loop is already running is ignored by its setter.
        try {
            JSONObject json = new JSONObject(config);
            AdLoadManager manager = getInstance();
            if (json.has("interstitial")) manager.setInterstitialAdId(context, json.getString("interstitial"));
            if (json.has("rewarded")) manager.setRewardedAdId(context, json.getString("rewarded"));
            if (json.has("banner")) manager.setBannerAdId(context, json.getString("banner"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getBannerCount() {
        return bannerAds.size();
    }

    public int getInterstitialCount() {
        return interstitialAds.size();
    }

    public int getRewardedCount() {
        return rewardedAds.size();
    }

    /**
     * Works apart from the pools: an empty devId falls back to the test-device string resource,
     * and only a non-empty result is set as the process-wide test device before the suite opens
     * with a plain request.
     */
    public static void openTestSuite(Context context, String devId) {
        if (TextUtils.isEmpty(devId)) {
            devId = context.getString(AppResources.gms_ads_test_device_id);
        }
        if (!TextUtils.isEmpty(devId)) {
            setTestDevice(devId);
        }
        MediationTestSuite.setAdRequest(newAdRequest());
        MediationTestSuite.launch(context);
    }

    private static void setTestDevice(String devId) {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add(devId);
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
    }

    public static AdRequest newAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * If the pool already holds banners, the listener fires at once with the count and is not
     * queued; otherwise it waits for the next successful banner load.
     */
    public void addBannerLoadListener(CodeCallback listener) {
        int size = bannerAds.size();
        if (size > 0) {
            listener.onCode(size);
            return;
        }
        bannerLoadListeners.add(listener);
    }

    public void addInterstitialLoadListener(CodeCallback listener) {
        int size = interstitialAds.size();
        if (size > 0) {
            listener.onCode(size);
            return;
        }
        interstitialLoadListeners.add(listener);
    }

    public void addRewardedLoadListener(CodeCallback listener) {
        int size = rewardedAds.size();
        if (size > 0) {
            listener.onCode(size);
            return;
        }
        rewardedLoadListeners.add(listener);
    }

    /**
     * Returns milliseconds between inSeconds and twice inSeconds: nextInt(n + 1) yields 0..n, plus
     * n, times 1000, so randomDelay(15) gives 15000 to 30000.
     */
    public static int randomDelay(int inSeconds) {
        return ((new Random().nextInt(inSeconds + 1)) + inSeconds) * 1000;
    }


    /**
     * Reads an integer stored as a string resource; zero or below keeps the default, so "0" with
     * default 5 returns 5, while "8" returns 8.
     */
    private int readIntResource(Context context, int resId, int defaultValue) {
        int value = Integer.parseInt(context.getString(resId));
        return value <= 0 ? defaultValue : value;
    }

    /**
     * A stamp of -1 means the loop stopped itself, so it counts as expired; 0 means no pass has
     * stamped yet, so it does not. Any other stamp expires after 120 seconds, e.g. a stamp of 1000
     * read at 1121 gives 121 > 120.
     */
    private boolean isAdExpired(long time) {
        if (time == -1) return true;// auto-loading stopped
        long currentTime = AppUtils.currentTimeSeconds();
        if (time <= 0) return false;// first load still pending
        if ((currentTime - time) > 2 * 60) return true;
        return false;
    }

    /**
     * Restarts go through the handler with a one-second delay instead of running the pass inline.
     */
    private void postIfExpired(long loadTime, Runnable runnable) {
        if (!isAdExpired(loadTime)) return;
        mainHandler.postDelayed(runnable, 1000);
    }

    /**
     * Only types whose id has been set are checked, so a loop that was never configured is never
     * started here.
     */
    public void onResume(Activity act) {
        if (interstitialRequested)
            postIfExpired(interstitialLoadTime, this::autoLoadInterstitialAd);
        if (rewardedRequested)
            postIfExpired(rewardedLoadTime, this::autoLoadRewardedAd);
        if (bannerRequested)
            postIfExpired(bannerLoadTime, this::autoLoadBannerAd);
    }

    public void onStart(Activity act) {
    }

    public void onStop(Activity act) {
    }

    public void onPause(Activity act) {
    }

    public void onBackPressed(Activity act) {
    }

    /**
     * Checks the loop first, then serves from the pool; with an empty pool the callback gets the
     * last load error, or NOT_SHOWN if there is none.
     */
    public void showInterstitialAd(ItemCallback cb) {
        if (interstitialRequested)
            postIfExpired(interstitialLoadTime, this::autoLoadInterstitialAd);

        if (interstitialAds.size() == 0) {
            AdStatus adStatus = lastInterstitialError;
            if (lastInterstitialError == null) {
                adStatus = AdStatus.fromCode(AdStatus.NOT_SHOWN);
            }
            cb.onItem(false, adStatus);
            return;
        }
        // Removed before showing, so an ad is never handed out twice and its slot frees up for the
        // loop.
        InterstitialWrapper ad = interstitialAds.remove(0);
        ad.show((event, error) -> {
            switch (event) {
                case ON_OPENED:
                    sendMediationEvent(ad.getMediatorName(), "it");
                    break;
                case ON_FAILED:
                    cb.onItem(false, error);
                    break;
                case ON_CLOSED:
                    // Closing counts as success only when the wrapper reports the ad was shown;
                    // otherwise the caller gets NOT_FINISHED.
                    if (ad.isShown()) {
                        cb.onItem(true, error);
                        return;
                    }
                    cb.onItem(false, AdStatus.fromCode(AdStatus.NOT_FINISHED));
                    break;
            }
        });
    }

    /**
     * Same flow as showInterstitialAd, but success on close needs an earned reward instead of a
     * shown flag.
     */
    public void showRewardedAd(Activity act, ItemCallback cb) {
        if (rewardedRequested)
            postIfExpired(rewardedLoadTime, this::autoLoadRewardedAd);
        if (rewardedAds.size() == 0) {
            AdStatus adStatus = lastRewardedError;
            if (lastRewardedError == null)
                adStatus = AdStatus.fromCode(AdStatus.NOT_SHOWN);
            cb.onItem(false, adStatus);
            return;
        }
        RewardedWrapper ad = rewardedAds.remove(0);
        ad.show(act, (event, error) -> {
            switch (event) {
                case ON_OPENED:
                    sendMediationEvent(ad.getMediatorName(), "rw");
                    break;
                case ON_FAILED:
                    cb.onItem(false, error);
                    break;
                case ON_CLOSED:
                    if (ad.isRewardEarned()) {
                        cb.onItem(true, error);
                        return;
                    }
                    cb.onItem(false, AdStatus.fromCode(AdStatus.NOT_FINISHED));
                    break;
            }
        });
    }

    /**
     * Unlike the other show calls this does not check the banner loop, and the banner stays in the
     * pool at index 0, so repeated calls show the same banner. Success is reported on ON_OPENED.
     */
    public void showBannerAd(Activity act, String position, ItemCallback cb) {
        if (bannerAds.size() == 0) {
            AdStatus adStatus = lastBannerError;
            if (lastBannerError == null)
                adStatus = AdStatus.fromCode(AdStatus.NOT_SHOWN);
            cb.onItem(false, adStatus);
            return;
        }

        BannerAd ad = bannerAds.get(0);

        ad.show(act, position, (event, error) -> {
            switch (event) {
                case ON_OPENED:
                    cb.onItem(true, error);
                    sendMediationEvent(ad.getMediatorName(), "BN");
                    break;
                case ON_FAILED:
                    cb.onItem(false, error);
                    break;
            }
        });
    }

    /**
     * Hides the oldest banner but keeps it pooled. An empty pool defaults to NOT_EXISTS instead
     * of NOT_SHOWN.
     */
    public void hideBannerAd(ItemCallback cb) {
        if (bannerAds.size() == 0) {
            AdStatus adStatus = lastBannerError;
            if (lastBannerError == null)
                adStatus = AdStatus.fromCode(AdStatus.NOT_EXISTS);
            cb.onItem(false, adStatus);
            return;
        }
        BannerAd ad = bannerAds.get(0);
        ad.hide((event, error) -> {
            switch (event) {
                case ON_FAILED:
                    cb.onItem(false, error);
                    break;
                case ON_HIDDEN:
                    cb.onItem(true, error);
                    break;
            }
        });
    }

    /**
     * Removes the oldest banner from the pool and destroys it. Any restart is posted with a
     * one-second delay, so it runs after this removal has freed a slot.
     */
    public void closeBannerAd(ItemCallback cb) {
        if (bannerRequested)
            postIfExpired(bannerLoadTime, this::autoLoadBannerAd);
        if (bannerAds.size() == 0) {
            AdStatus adStatus = lastBannerError;
            if (lastBannerError == null)
                adStatus = AdStatus.fromCode(AdStatus.NOT_SHOWN);
            cb.onItem(false, adStatus);
            return;
        }

        BannerAd ad = bannerAds.remove(0);
        ad.destroy((event, error) -> {
            switch (event) {
                case ON_CLOSED:
                    cb.onItem(true, error);
                    break;
                case ON_FAILED:
                    cb.onItem(false, error);
                    break;
            }
        });
    }

    /****************event send**************/
    private String buildEventJson(String type, String mediator, int code) {
        // Builds a flat JSON string with the code stored as text; type "mediation", mediator "m"
        // and code 0 give {"type":"mediation","mediation":"m","code":"0"}.
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("mediation", mediator);
            params.put("code", String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Sent when a shown ad opens: the mediator name is normalized together with the ad type and
     * sent with code 0. Without a listener no event is built.
     */
    private void sendMediationEvent(String mediatorName, String type) {
        if (listener == null) return;
        mediatorName = MediationNames.normalizeMediation(mediatorName, type);
        listener.onDataReceived(eventName, buildEventJson("mediation", mediatorName, 0));
    }

    /**
     * Reports each load outcome as a "code" event whose mediation field is "none".
     */
    private void sendLoadResultEvent(int code, String type) {
        if (listener == null) return;
        listener.onDataReceived(eventName, buildEventJson("code", "none", code));
    }
    /****************end event send**************/
}
