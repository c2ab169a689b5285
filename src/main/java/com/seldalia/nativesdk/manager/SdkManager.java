/*
 * Bundles the ad calls, analytics, remote config, push token, terms-of-service prompt,
 * cross-promotion video, Google Play Billing, sharing, mail and clipboard features behind one
 * object tied to a single Activity. The constructor stores the package name, device id and app
 * version in static fields, then runs the init steps in a fixed order, so later methods find
 * adManager, analyticsManager and remoteConfig either set or null. Legacy ad calls store their
 * callback in AdCache, switch to the UI thread and report failures through notifyAdCallback, while
 * the AmV2 calls go straight to the AdLoadManager singleton. A Google sign-in result travels from
 * onActivityResult through loginListener into the static session and on to checkTos, whose dialog
 * feeds acceptTos. Billing methods turn library results into JSON for JsonArrayCallback or
 * JsonObjectCallback, and answer -1 when no billing manager exists.
 */
package com.seldalia.nativesdk.manager;

import static app.ad.sdk.AppResources.*;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.ad.sdk.AnimRes;
import app.ad.callback.CodeCallback;
import app.ad.callback.CompleteCallback;
import app.ad.callback.ErrorCallback;
import app.ad.callback.ItemCallback;
import app.ad.callback.JsonArrayCallback;
import app.ad.callback.JsonObjectCallback;
import app.ad.callback.ResultCallback;
import app.ad.callback.ThirdUserCallback;
import ads.callback.TimeoutConfig;
import app.ad.model.AdCache;
import app.ad.model.ThirdUserInfo;
import app.ad.model.VideoAdInfo;
import app.ad.support.ApiSession;
import app.ad.support.AppUtils;
import app.ad.support.CrossingVideoManager;
import app.ad.support.CurrentActivity;
import app.ad.support.DeviceUtils;
import app.ad.support.DialogManager;
import app.ad.support.DynamicLinkHelper;
import app.ad.support.ErrorBuilder;
import app.ad.support.LocaleUpdater;
import app.ad.support.PrefsStore;
import app.ad.support.RemoteConfigHelper;
import app.ad.support.ReportSender;
import app.ad.support.ShareUtils;
import app.ad.support.UpdateChecker;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.seldalia.nativesdk.service.AlarmScheduler;
import com.seldalia.nativesdk.service.ApiClient;
import com.seldalia.nativesdk.service.FCMService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {

    static String deepLinkParam = "";

    /**
     * Static, so these outlive this instance and are read by static helpers such as sendMail; each
     * constructor call overwrites them with values for its own activity.
     */
    public static String packageName = "";
    public static String deviceId = "";
    /**
     * Stays "0" until a constructor runs; checkUpdate reads it right after it is set.
     */
    public static String appVersion = "0";
    /**
     * Static flag set true in onResume and false in onPause and onDestroy; this class only writes
     * it.
     */
    public static boolean resumed;
    private final TimeoutConfig timeoutConfig = new TimeoutConfig();
    /**
     * Keyed by SKU string. getProducts and the purchase query fill it with every detail they
     * receive, and purchase and reportPurchase read it to skip a query; entries are never removed
     * here.
     */
    private final Map<String, SkuDetails> skuDetailsCache = new HashMap<>();
    /**
     * Joins the purchase signature and the Base64 of the purchase's original JSON inside each
     * signedRequest value built by the billing methods.
     */
    private final String gpSeparator = "--GP--";
    final Activity activity;
    /**
     * Stays null when the AdMob application id resource is empty; isAdUnavailable then makes every
     * legacy ad call fail with ERROR_INVALID_STATE.
     */
    private AdMobBridge adManager;
    /**
     * Set by checkTos from a non-empty uuid and read by acceptTos; it is never cleared.
     */
    private String tosUuid = "";
    // 协议弹窗已展示、尚未被接受
    private boolean tosPending = false;
    private AnalyticsManager analyticsManager;
    private GoogleLoginManager loginHelper;
    private BillingManager billingManager;
    private RemoteConfigHelper remoteConfig;
    private ThirdUserCallback loginListener;
    /**
     * Set from the appInfo object of a successful fetchRewardInfo reply; showMailForm refuses to
     * run while it is null and may add an orientation key to it.
     */
    private JSONObject mailInfo = null;
    private CrossingVideoManager crossingVideo;
    /**
     * True only when the am_v2_enable resource is set; gates the AdLoadManager calls in
     * onBackPressed, onPause, onResume and onDestroy.
     */
    private boolean amV2Enabled = false;
    /**
     * Static, so the signed-in user survives a new SdkManager; fetchRewardInfo substitutes
     * ThirdUserInfo.empty() when no login has stored one.
     */
    private static ThirdUserInfo session;

    /**
     * Order matters here. deviceId and appVersion must be set before checkUpdate reads them.
     * initAmV2 runs before initAnalytics, so events AdLoadManager reports during initialize reach
     * logEventWithCode while analyticsManager is still null and are dropped. initFcm's token
     * callback also relies on analyticsManager, which exists by then.
     */
    public SdkManager(Activity activity) {

        // Runs before any resource string is read by the init steps below.
        LocaleUpdater.applySavedLocale(activity);
        this.activity = activity;
        // Registers this activity with CurrentActivity before any init step runs.
        CurrentActivity.setCurrentActivity(activity);
        packageName = activity.getApplication().getPackageName();
        deviceId = DeviceUtils.getDeviceId(activity);
        appVersion = DeviceUtils.getAppVersionCode(activity);

        checkUpdate();
        initSdkConfig();
        initAdMob();
        initAmV2();
        initAnalytics();
        initRemoteConfig();
        initFcm();
    }

    /**
     * True when the legacy ad manager was never created or AppUtils reports the activity as no
     * longer alive; every legacy ad method checks it after storing its callback.
     */
    private boolean isAdUnavailable() {
        return adManager == null || !AppUtils.isActivityAlive(activity);
    }

    private void checkUpdate() {
        // The update check runs only when AppUtils.releaseMode is false.
        if (AppUtils.releaseMode) return;
        UpdateChecker.checkUpdate(activity, packageName, appVersion, new CompleteCallback() {
            @Override
            public void onComplete() {
                // When the checker completes, the store page of this app's own package is opened.
                openMarket(packageName);
            }
        });
    }

    // =========================================================================
    // 广告
    // =========================================================================

    private void initAdMob() {
        // An empty application id leaves adManager null, so legacy ad requests answer
        // ERROR_INVALID_STATE instead of loading.
        if (TextUtils.isEmpty(activity.getString(gms_ads_application_id))) {
            AppUtils.logDebug("AdMobAppId empty, AdMobManager not init");
            return;
        }
        // The test device id is handed to the adapter along with the shared timeoutConfig and this
        // manager.
        String testDeviceId = activity.getString(gms_ads_test_device_id);
        adManager = new AdCallbackAdapter(this, activity, timeoutConfig, testDeviceId);
    }

    // AmV2：初始化 AdLoadManager
    private void initAmV2() {
        // Without the am_v2_enable resource the method returns before setting amV2Enabled, so the
        // lifecycle methods never touch AdLoadManager.
        if (!AppUtils.getBooleanResource(activity, am_v2_enable)) return;
        amV2Enabled = true;
        // Each event AdLoadManager reports is logged with a null value at LEVEL_SDK.
        AdLoadManager.getInstance().initialize(activity, (eventName, paramsJson) -> {
            logEventWithCode(eventName, null, paramsJson, AnalyticsManager.LEVEL_SDK);
        });
    }

    /**
     * Load requests register the callback under a fresh id from AdCache.register, and that id, not
     * the ad unit id, goes to the adapter and back to onError. For example, with adManager null
     * the generated id is passed to notifyAdCallback, which takes the callback and calls
     * onError(ERROR_INVALID_STATE, id).
     */
    public void loadRewardedVideo(ErrorCallback callback, String adUnitId) {
        String cid = AdCache.register(callback);
        if (isAdUnavailable()) {
            notifyAdCallback(AdMobBridge.ERROR_INVALID_STATE, cid);
            return;
        }
        // The callback is stored on the caller's thread before the adapter call is posted to the
        // UI thread, so a result reported from there can find it.
        activity.runOnUiThread(() -> adManager.loadRewardedVideoAd(cid, adUnitId));
    }

    /**
     * Show, hide and close requests store the callback under the ad unit id itself, so the adapter
     * and notifyAdCallback look it up by that id.
     */
    public void hideBanner(ErrorCallback callback, String adUnitId) {
        AdCache.put(adUnitId, callback);
        if (isAdUnavailable()) {
            notifyAdCallback(AdMobBridge.ERROR_INVALID_STATE, adUnitId);
            return;
        }
        activity.runOnUiThread(() -> adManager.hideBannerAd(adUnitId));
    }

    public void showInterstitial(ErrorCallback callback, String adUnitId) {
        AdCache.put(adUnitId, callback);
        if (isAdUnavailable()) {
            notifyAdCallback(AdMobBridge.ERROR_INVALID_STATE, adUnitId);
            return;
        }
        activity.runOnUiThread(() -> adManager.showInterstitialAd(adUnitId));
    }

    public void showRewardedVideo(ErrorCallback callback, String adUnitId) {
        AdCache.put(adUnitId, callback);
        if (isAdUnavailable()) {
            notifyAdCallback(AdMobBridge.ERROR_INVALID_STATE, adUnitId);
            return;
        }
        activity.runOnUiThread(() -> adManager.showRewardedVideoAd(adUnitId));
    }

    /**
     * Same pattern as loadRewardedVideo: a generated id keys the callback.
     */
    public void loadBanner(ErrorCallback callback, String adUnitId) {
        String cid = AdCache.register(callback);
        if (isAdUnavailable()) {
            notifyAdCallback(AdMobBridge.ERROR_INVALID_STATE, cid);
            return;
        }
        activity.runOnUiThread(() -> adManager.loadBannerAd(cid, adUnitId));
    }

    public void loadInterstitial(ErrorCallback callback, String adUnitId) {
        String cid = AdCache.register(callback);
        if (isAdUnavailable()) {
            notifyAdCallback(AdMobBridge.ERROR_INVALID_STATE, cid);
            return;
        }
        activity.runOnUiThread(() -> adManager.loadInterstitialAd(cid, adUnitId));
    }

    /**
     * position is passed through untouched to attachBannerAd.
     */
    public void showBanner(ErrorCallback callback, String adUnitId, String position) {
        AdCache.put(adUnitId, callback);
        if (isAdUnavailable()) {
            notifyAdCallback(AdMobBridge.ERROR_INVALID_STATE, adUnitId);
            return;
        }
        activity.runOnUiThread(() -> adManager.attachBannerAd(adUnitId, position));
    }

    /**
     * Calls destroyBannerAd, unlike hideBanner, which calls hideBannerAd.
     */
    public void closeBanner(ErrorCallback callback, String adUnitId) {
        AdCache.put(adUnitId, callback);
        if (isAdUnavailable()) {
            notifyAdCallback(AdMobBridge.ERROR_INVALID_STATE, adUnitId);
            return;
        }
        activity.runOnUiThread(() -> adManager.destroyBannerAd(adUnitId));
    }

    /**
     * Fetches the callback with AdCache.take and calls onError with the same id it was stored
     * under; when no callback is stored under that id nothing happens.
     */
    void notifyAdCallback(int code, String callbackId) {
        ErrorCallback callback = AdCache.take(callbackId);
        if (callback != null) {
            callback.onError(code, callbackId);
        }
    }

    // =========================================================================
    // 生命周期
    // =========================================================================

    public void onBackPressed() {
        // Each ad layer gets the event only if it was set up: adManager when non-null,
        // AdLoadManager when amV2Enabled.
        if (adManager != null)
            adManager.onBackPressed();
        if (amV2Enabled) {
            AdLoadManager.getInstance().onBackPressed(activity);
        }
        AppUtils.logDebug("onBackPressed");
    }

    public void onDestroy() {
        // resumed is cleared before the ad layers are torn down.
        resumed = false;
        if (adManager != null)
            adManager.onDestroy();
        if (amV2Enabled) {
            // Uses the static destroy rather than the instance returned by getInstance, unlike the
            // other lifecycle forwards.
            AdLoadManager.destroy();
        }
        AppUtils.logDebug("onDestroy");
    }

    public void onPause() {
        resumed = false;
        if (adManager != null)
            adManager.onPause();
        // crossingVideo exists only after showCrossingVideo has been called once.
        if (crossingVideo != null)
            crossingVideo.pause();
        if (amV2Enabled) {
            AdLoadManager.getInstance().onPause(activity);
        }
        // All dialogs are hidden while paused and shown again by showAll in onResume.
        DialogManager.getInstance().hideAll();
        AppUtils.logDebug("onPause");
    }

    public void onResume() {
        resumed = true;
        if (adManager != null)
            adManager.onResume();
        if (crossingVideo != null)
            crossingVideo.resume();
        if (amV2Enabled) {
            AdLoadManager.getInstance().onResume(activity);
        }
        DialogManager.getInstance().showAll();
        AppUtils.logDebug("onResume");
    }

    // =========================================================================
    // 分析上报
    // =========================================================================

    private void initAnalytics() {
        // Firebase is always set up; Facebook only when facebook_app_id is non-empty, and Singular
        // only when both its API key and secret are non-empty, with the device id passed along.
        analyticsManager = new AnalyticsManager(activity);
        analyticsManager.initFirebase();
        if (!TextUtils.isEmpty(activity.getString(facebook_app_id)))
            analyticsManager.initFacebook();
        String singularApiKey = activity.getString(singular_api_key);
        String singularSecret = activity.getString(singular_secret);
        if (!TextUtils.isEmpty(singularApiKey) && !TextUtils.isEmpty(singularSecret))
            analyticsManager.initSingular(singularApiKey, singularSecret, deviceId);
        // Logged after analyticsManager is assigned, so this first event is not dropped by
        // logEventWithCode.
        logCommonEvent("sdk_init");
    }

    /**
     * Sends the sdk_event_name_common event with params built by ErrorBuilder.buildStringField,
     * e.g. type "sdk_init" from initAnalytics.
     */
    private void logCommonEvent(String type) {
        logEventWithCode(
                activity.getString(sdk_event_name_common),
                null,
                ErrorBuilder.buildStringField("type", type),
                AnalyticsManager.LEVEL_SDK
        );
    }

    private void logEventWithCode(String eventName, String value, String paramsJson, int level) {
        // The field is copied to a local before the null check; until initAnalytics assigns it,
        // every event is discarded silently.
        AnalyticsManager manager = analyticsManager;
        if (manager != null) {
            manager.logEvent(eventName, value, paramsJson, level);
        }
    }

    /**
     * Events from outside use LEVEL_GAME and the SDK's own events use LEVEL_SDK. A name matching
     * crossing_handler_event also triggers the crossing video.
     */
    public void logEvent(String eventName, String value, String paramsJson) {
        logEventWithCode(eventName, value, paramsJson, AnalyticsManager.LEVEL_GAME);
        checkCrossingEvent(eventName);
    }

    // =========================================================================
    // FCM / RemoteConfig 初始化
    // =========================================================================

    private void initFcm() {
        // The token callback reads analyticsManager when it fires, not when it is registered, and
        // skips reporting while it is null.
        FCMService.fetchToken(token -> {
            AnalyticsManager manager = analyticsManager;
            if (manager != null)
                manager.logSingularEvent(token);
        });
        // getCountry returns null when the activity is not alive, and that null is passed on as
        // is.
        FCMService.subscribeToCountry(getCountry());
    }

    private void initRemoteConfig() {
        // Created once here; fetchRemoteConfig answers -1 only when this assignment has not
        // happened.
        remoteConfig = new RemoteConfigHelper(activity);
        // A null callback only starts a fetch. fetchRemoteConfig fetches again with its own
        // callback.
        remoteConfig.fetchValues(null);
    }

    private void initSdkConfig() {
        // Calls ReportSender.reportAsync with an empty second argument.
        ReportSender.reportAsync(activity, "");
    }

    // =========================================================================
    // 协议（TOS）
    // =========================================================================

    public void checkTos(String uuid) {
        // The user's uuid comes from the login listener, and it is kept for acceptTos.
        if (TextUtils.isEmpty(uuid)) return;
        tosUuid = uuid;
        // This call posts an empty accept value to ask whether the policy dialog is needed;
        // acceptTos later posts "yes" for the same uuid and login channel.
        ApiClient.postPolicyAccept(activity, uuid, GoogleLoginManager.loginChannel, "", (isOk, responseJson) -> {
            if (isOk) {
                // These defaults send a reply that fails to parse into the else branch: code 1 is
                // not 0 and an is_show of 0 is not positive.
                int code = 1;
                int isShow = 0;
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    code = jsonObject.getInt("code");
                    JSONObject data = jsonObject.getJSONObject("data");
                    isShow = data.getInt("is_show");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Worked cases: {"code":0,"data":{"is_show":1}} shows the dialog;
                // {"code":0,"data":{"is_show":0}} or an unparseable body schedules the crossing
                // video instead. A failed request (isOk false) does neither.
                if (code == 0 && isShow > 0) {
                    // tosPending is set on the UI thread together with showing the dialog, so
                    // acceptTos, triggered from that dialog, sees it true.
                    activity.runOnUiThread(() -> {
                        tosPending = true;
                        showPolicyDialog();
                        sendPopupEvent("tos", "show");
                    });
                } else {
                    // Posts showCrossingVideo to the main looper after 10000 ms, that is 10
                    // seconds, when no policy dialog is needed.
                    new Handler(Looper.getMainLooper()).postDelayed(this::showCrossingVideo, 10000);
                }
            }
        });
    }

    public void showPolicyDialog() {
        final String policyTitle    = activity.getString(policy_title);
        final String policyMessage  = activity.getString(policy_message);
        final String policyYes      = activity.getString(policy_button_yes);
        final String policyNo       = activity.getString(policy_button_no);
        // Confirm runs acceptTos, while the other button exits the app through AppUtils.exitApp.
        // When this is called directly without checkTos, confirming posts nothing because
        // tosPending stays false.
        DialogManager.getInstance().showConfirmDialog(activity, policyTitle, policyMessage, policyYes, policyNo, false,
                this::acceptTos,
                () -> AppUtils.exitApp(activity)
        );
    }

    // 用户接受协议后上报并记录埋点
    protected void acceptTos() {
        // Needs both the uuid saved by checkTos and a shown dialog. Calling it without a
        // preceding checkTos does nothing.
        if (!TextUtils.isEmpty(tosUuid) && tosPending) {
            // Cleared before posting so a repeated confirmation cannot post a second acceptance.
            tosPending = false;
            // The reply is ignored, since no callback is given.
            ApiClient.postPolicyAccept(activity, tosUuid, GoogleLoginManager.loginChannel, "yes", null);
            // Logs the popup event {"type":"tos","state":"accepted"} through sendPopupEvent.
            sendPopupEvent("tos", "accepted");
        }
    }

    // =========================================================================
    // 跨应用视频
    // =========================================================================

    public void showCrossingVideo() {
        // The promotion view is created on the first call and reused afterwards; it receives this
        // manager.
        if (crossingVideo == null) {
            crossingVideo = new XPromoListener(this, activity);
        }
        // Skips the network request entirely while a video is on screen.
        if (crossingVideo.isShowing()) {
            AppUtils.logDebug("Crossing video is showing");
            return;
        }
        // The crossing config is requested for the current locale string, e.g. "en_US".
        ApiClient.getCrossingConfig(activity, getLocaleString(), (isOk, responseJson) -> {
            if (isOk) {
                // parseList receives this app's package name along with the reply.
                List<VideoAdInfo> videos = VideoAdInfo.parseList(responseJson, packageName);
                // The close throttle is checked only after the reply arrives, against
                // VideoAdInfo.showInterval.
                if (crossingVideo.isCloseThrottled(VideoAdInfo.showInterval)) {
                    AppUtils.logDebug("Crossing video in interval");
                    return;
                }
                // isShowing is checked again because the request is asynchronous and a video may
                // have started meanwhile; an empty list leaves the view untouched.
                if (videos.size() > 0 && !crossingVideo.isShowing()) {
                    crossingVideo.setAds(videos.toArray(new VideoAdInfo[0]));
                }
            }
        });
    }

    public void checkCrossingEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Only an exact match with the crossing_handler_event resource triggers the video; empty
        // or null names return earlier.
        if (eventName.equals(activity.getString(crossing_handler_event))) {
            showCrossingVideo();
        }
    }

    /**
     * 埋点事件：弹窗状态
     */
    final void sendPopupEvent(String type, String status) {
        // Builds {"type": type, "state": status}; the status argument lands under the key "state".
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("state", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged at LEVEL_SDK with no value, so it is dropped like other events while analytics is
        // not yet set up.
        logEventWithCode(
                activity.getString(sdk_event_name_popup),
                null,
                params.toString(),
                AnalyticsManager.LEVEL_SDK
        );
    }

    public void openMarket(String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the market: scheme first. When no activity handles it, the same intent is
        // retargeted to the https store page, and when that also has no handler a toast is shown
        // and nothing starts.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            // Market (Google Play) app seems not installed, let's try to open a webbrowser
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {

            } else {
                AppUtils.showToast(activity, activity.getString(open_market_error));
                return;

            }
            activity.startActivity(intent);
        }
    }

    public void vibrate(String ms) {
        // Empty input and "0" both give 150 ms, and "300" gives 300 ms; text that is not a decimal
        // integer makes parseInt throw NumberFormatException.
        int duration = TextUtils.isEmpty(ms) ? 0 : Integer.parseInt(Objects.requireNonNull(ms));
        if (duration == 0) duration = 150;
        // Uses the single-argument vibrate with a millisecond duration.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    public static String getClientId(Context context) {
        // Turns the locale's toString form into a dash-separated tag, e.g. "en_US" becomes
        // "en-US"; an empty tag is returned unchanged.
        String localeTag = AppUtils.getLocale(context).toString();
        if (!TextUtils.isEmpty(localeTag)) localeTag = localeTag.replace("_", "-");
        return localeTag;
    }

    public void setLanguage(String lang) {
        String langCode = null;
        if (lang != null) {
            String v;
            // Only "en", "zh_hans", "zh_hant" and "ja" pass through; any other non-null value
            // becomes "" and still opens the dialog, while null shows nothing.
            switch (lang) {
                case "en":
                case "zh_hans":
                case "zh_hant":
                case "ja":
                    v = lang;
                    break;
                default:
                    v = "";
                    break;
            }
            langCode = v;
        }
        if (langCode != null) {
            final String langTitle   = activity.getString(set_lang_title);
            final String langMessage = activity.getString(set_lang_message);
            final String langYes     = activity.getString(set_lang_yes);
            final String langNo      = activity.getString(set_lang_no);
            final String code = langCode;
            DialogManager.getInstance().showConfirmDialog(activity, langTitle, langMessage, langYes, langNo, false,
                    () -> {
                        // Confirming stores the code under pp_lang_code in PrefsStore's
                        // preferences and shows a toast; the stored value is not applied here. For
                        // example, "fr" is saved as "".
                        PrefsStore.getPrefs(activity).edit().putString("pp_lang_code", code).apply();
                        AppUtils.showToast(activity, activity.getString(set_lang_toast));
                    },
                    null
            );
        }
    }

    // =========================================================================
    // AmV2 广告接口
    // =========================================================================

    public void showRewardedAd(ItemCallback handle) {
        // Show, hide and close calls in this section are posted to the UI thread, while listener
        // registration, id setters and counts run on the caller's thread.
        activity.runOnUiThread(() ->
            AdLoadManager.getInstance().showRewardedAd(activity, handle));
    }

    /** 注册插屏广告事件回调 */
    public void addInterstitialLoadListener(CodeCallback handle) {
        AdLoadManager.getInstance().addInterstitialLoadListener(handle);
    }

    public void closeBannerAd(ItemCallback callback) {
        activity.runOnUiThread(() ->
            AdLoadManager.getInstance().closeBannerAd(callback));
    }

    /** 注册 banner 广告加载完成回调 */
    public void addBannerLoadListener(CodeCallback adLoadSuccess) {
        AdLoadManager.getInstance().addBannerLoadListener(adLoadSuccess);
    }

    public void showInterstitialAd(ItemCallback callback) {
        activity.runOnUiThread(() ->
            AdLoadManager.getInstance().showInterstitialAd(callback));
    }

    /** 注册 rewarded 广告加载完成回调 */
    public void addRewardedLoadListener(CodeCallback handle) {
        AdLoadManager.getInstance().addRewardedLoadListener(handle);
    }

    public void hideBannerAd(ItemCallback callback) {
        activity.runOnUiThread(() ->
            AdLoadManager.getInstance().hideBannerAd(callback));
    }

    public void setBannerAdId(String adUnitId) {
        AdLoadManager.getInstance().setBannerAdId(activity, adUnitId);
    }

    public void setInterstitialAdId(String adUnitId) {
        AdLoadManager.getInstance().setInterstitialAdId(activity, adUnitId);
    }

    public void setRewardedAdId(String adUnitId) {
        AdLoadManager.getInstance().setRewardedAdId(activity, adUnitId);
    }

    public void applyAdConfig(String config) {
        // applyConfig is static and takes the activity with the raw config string.
        AdLoadManager.applyConfig(activity, config);
    }

    /** 获取广告数量 */
    public int getRewardedAdCount() {
        // Read straight from the AdLoadManager singleton.
        return AdLoadManager.getInstance().getRewardedCount();
    }

    public int getInterstitialAdCount() {
        return AdLoadManager.getInstance().getInterstitialCount();
    }

    public void openUrl(String to) {
        if (!TextUtils.isEmpty(to)) {
            // Any non-empty string is parsed as a URI and opened with ACTION_VIEW; empty or null
            // does nothing.
            Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(to));
            activity.startActivity(openLink);
        }
    }

    /**
     * The numeric code is stored as a string, e.g. ("fail", "net", 3) logs
     * {"type":"fail","mediation":"net","code":"3"} under sdk_event_name_ad at LEVEL_SDK.
     */
    void logAdEvent(String type, String source, int value) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("mediation", source);
            params.put("code", String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEventWithCode(
                activity.getString(sdk_event_name_ad),
                null,
                params.toString(),
                AnalyticsManager.LEVEL_SDK
        );
    }

    public void showBannerAd(String position, ItemCallback callback) {
        // position is forwarded unchanged with the activity on the UI thread.
        activity.runOnUiThread(() -> AdLoadManager.getInstance().showBannerAd(activity, position, callback));
    }

    public int getBannerAdCount() {
        return AdLoadManager.getInstance().getBannerCount();
    }

    public void showFeedback(String email) {
        final String fbTitle   = activity.getString(give_marking_feed_title);
        // A non-empty email argument overrides the give_marking_feed_email resource.
        final String fbEmail   = TextUtils.isEmpty(email)
                ? activity.getString(give_marking_feed_email) : email;
        final String fbRaw     = activity.getString(give_marking_feed_msg);
        // Every #MAIL# in the message resource is replaced with the chosen address; a message
        // without the token is shown as is.
        final String fbMessage = fbRaw.contains("#MAIL#")
                ? fbRaw.replace("#MAIL#", fbEmail) : fbRaw;
        final String fbYes     = activity.getString(give_marking_feed_ok);
        // 没有有效邮箱时隐藏确认按钮
        String state = TextUtils.isEmpty(fbEmail) || !fbEmail.contains("@") ? "gone" : fbYes;
        final String fbNo      = activity.getString(give_marking_feed_no);
        final String mail = fbEmail;
        // "gone" takes the place of the confirm label when the address is empty or has no "@".
        // Confirm opens a mail draft with subject "Feedback: ", and the other button copies the
        // address; both do nothing for an empty address.
        DialogManager.getInstance().showConfirmDialog(activity, fbTitle, fbMessage, state, fbNo, false,
                () -> { if (!TextUtils.isEmpty(mail)) sendEmail(mail, "Feedback: "); },
                () -> { if (!TextUtils.isEmpty(mail)) copyText(mail); });
    }

    public void fetchRemoteConfig(JsonObjectCallback handle) {
        if (remoteConfig != null) {
            // Copies every remote entry into a JSONObject and reports code 0 even when data is
            // null, giving an empty object; a JSONException partway through keeps the entries
            // already copied.
            remoteConfig.fetchValues(data -> {
                JSONObject jsonObject = new JSONObject();
                if (data != null) {
                    try {
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            jsonObject.put(entry.getKey(), entry.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (handle != null) {
                    handle.onJsonObject(0, jsonObject);
                }
            });
        } else {
            // Reports -1 with a null object when remoteConfig is absent.
            if (handle != null) {
                handle.onJsonObject(-1, null);
            }
        }
    }

    public void showSupport(String email) {
        final String spTitle   = activity.getString(support_title);
        // Same address and #MAIL# rules as showFeedback, but the confirm label is always shown and
        // the dialog gets true for its boolean flag.
        final String spEmail   = TextUtils.isEmpty(email)
                ? activity.getString(support_email) : email;
        final String spRaw     = activity.getString(support_msg);
        final String spMessage = spRaw.contains("#MAIL#")
                ? spRaw.replace("#MAIL#", spEmail) : spRaw;
        final String spYes     = activity.getString(support_button_yes);
        final String spNo      = activity.getString(support_button_no);
        final String mail = spEmail;
        DialogManager.getInstance().showConfirmDialog(activity, spTitle, spMessage, spYes, spNo, true,
                () -> { if (!TextUtils.isEmpty(mail)) sendEmail(mail, "Support: "); },
                () -> { if (!TextUtils.isEmpty(mail)) copyText(mail); });
    }

    public String getDeviceId() {
        // Returns the static value set by the latest constructor.
        return deviceId;
    }

    public void registerLogin(ResultCallback handle) {
        // The listener reads data without a null check, so it must only be invoked with user info.
        // A successful login also starts the policy check with the user's uuid, and only a user
        // with a uuid replaces the one kept in session.
        loginListener = (code, userId, data) -> {
            if (!TextUtils.isEmpty(data.getUuid())) session = data;
            checkTos(data.getUuid());
            if (handle != null) {
                handle.onResult(code, data.getUuid(), data.getUserName(), data.getAvatar());
            }
        };
        // The login helper is created after the listener is stored; onActivityResult uses both and
        // skips sign-in handling until this has run.
        loginHelper = new GoogleLoginManager(activity, "");
    }

    /**
     * UI 点评弹窗
     */
    public void showRatingDialog(String email) {
        final String dtTitle   = activity.getString(give_marking_title);
        final String dtMessage = activity.getString(give_marking_msg);
        final String dtNo      = activity.getString(give_marking_no);
        final String dtYes     = activity.getString(give_marking_yes);
        // Labels go into swapped slots: the give_marking_no text sits where the other dialogs put
        // the confirm label and pairs with the first action, showFeedback, while give_marking_yes
        // pairs with openMarket for this app's package.
        DialogManager.getInstance().showConfirmDialog(activity, dtTitle, dtMessage, dtNo, dtYes, false,
                () -> showFeedback(email),
                () -> openMarket(packageName));
    }

    public void finishEmailReward(JsonObjectCallback handle) {
        // Success reports 0 with a null object; failure reports -1 with the raw response, which is
        // also logged.
        ApiSession.finish(activity, (boolean success, JSONObject response) -> {
            int code = 0;
            if (!success) {
                code = -1;
                AppUtils.logDebug(response.toString());
            }
            handle.onJsonObject(code, success ? null : response);
        });
    }

    public void purchase(JsonArrayCallback handle, String productId) {
        // Returns -1 at once when billing has not been connected or productId is null.
        if (billingManager == null || productId == null) {
            if (handle != null) handle.onJsonArray(-1, null);
            return;
        }
        // A cached SkuDetails, from getProducts or an earlier purchase, skips the query and starts
        // the flow right away.
        SkuDetails product = skuDetailsCache.get(productId);
        if (product != null) {
            launchPurchaseFlow(handle, product);
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        // Queries the single id as an in-app product and caches every returned detail; the flow
        // launches for the detail whose SKU equals productId.
        billingManager.querySkuDetails(skuList, "inapp", (billingResult, productDetailsList) -> {
            AppUtils.logDebug("onSkuDetailsResponse code: " + billingResult.getDebugMessage());
            boolean noResult = true;
            if (billingResult.getResponseCode() == 0 && productDetailsList != null) {
                try {
                    for (SkuDetails detail : productDetailsList) {
                        AppUtils.logDebug("store skuId: " + detail.getSku());
                        skuDetailsCache.put(detail.getSku(), detail);
                        if (detail.getSku().equals(productId)) {
                            noResult = false;
                            launchPurchaseFlow(handle, detail);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // -3 means the query answered with a non-zero code or did not return the product.
            if (noResult) {
                if (handle != null)
                    handle.onJsonArray(-3, null);
            }
        });
    }

    public void getProducts(JsonArrayCallback handle, String productIds) {
        if (billingManager == null) {
            if (handle != null) handle.onJsonArray(-1, null);
            return;
        }
        // Ids are split on commas with no trimming, so "a,b" queries "a" and "b" but "a, b"
        // queries "a" and " b".
        ArrayList<String> skuList = new ArrayList<>(Arrays.asList(productIds.split(",")));
        billingManager.querySkuDetails(skuList, "inapp", (billingResult, productDetailsList) -> {
            JSONArray result = new JSONArray();
            // The callback always receives the library's response code, with an empty array when
            // that code is non-zero.
            int code = billingResult.getResponseCode();
            if (code == 0 && productDetailsList != null) {
                try {
                    for (SkuDetails detail : productDetailsList) {
                        // Caching here lets a later purchase of the same id skip its query.
                        skuDetailsCache.put(detail.getSku(), detail);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("productID", detail.getSku());
                        jsonObject.put("title", detail.getTitle());
                        jsonObject.put("description", detail.getDescription());
                        jsonObject.put("imageURI", detail.getIconUrl());
                        jsonObject.put("price", detail.getPrice());
                        jsonObject.put("priceCurrencyCode", detail.getPriceCurrencyCode());
                        result.put(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (handle != null)
                handle.onJsonArray(code, result);
        });
    }

    private void launchPurchaseFlow(JsonArrayCallback handle, SkuDetails product) {
        String skuType = product.getType();
        // The callback gets the code from the billing flow and a JSON array of purchased items
        // only.
        billingManager.launchBillingFlow(product, (code, purchases) -> {
            JSONArray result = new JSONArray();
            if (code == 0 && purchases != null) {
                try {
                    for (Purchase purchase : purchases) {
                        // State 1 is the Play Billing PURCHASED state; pending or unknown
                        // purchases are left out of the result and are not reported as revenue.
                        if (purchase.getPurchaseState() != 1) {
                            continue;
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("productID", purchase.getSku());
                        long purchaseTime = purchase.getPurchaseTime();
                        // Milliseconds become whole seconds, e.g. 123456789 becomes 123456; zero
                        // or negative times are kept as they are.
                        if (purchaseTime > 0) purchaseTime = purchaseTime / 1000;
                        jsonObject.put("purchaseTime", purchaseTime);
                        jsonObject.put("purchaseToken", purchase.getPurchaseToken());
                        // signedRequest is the signature, then "--GP--", then the original
                        // purchase JSON as Base64 without line breaks.
                        jsonObject.put("signedRequest", purchase.getSignature() + gpSeparator + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                        jsonObject.put("paymentID", purchase.getOrderId());
                        jsonObject.put("isConsumed", false);
                        jsonObject.put("developerPayload", "");
                        result.put(jsonObject);
                        // Revenue is reported once per purchased item, using the type of the
                        // product that started the flow for any fallback query.
                        reportPurchase(skuType, purchase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (handle != null)
                handle.onJsonArray(code, result);
        });
    }

    private void reportPurchase(String skuType, Purchase purchase) {
        // A null purchase is ignored.
        if (purchase == null) {
            return;
        }
        String sku = purchase.getSku();
        // Cached details are used directly; otherwise the SKU is queried with the given type and
        // the first matching detail is tracked. No match means no revenue event.
        SkuDetails product = skuDetailsCache.get(sku);
        if (product != null) {
            trackPurchase(product, purchase);
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            billingManager.querySkuDetails(skuList, skuType, (billingResult, productDetailsList) -> {
                if (billingResult.getResponseCode() == 0 && productDetailsList != null) {
                    try {
                        for (SkuDetails detail : productDetailsList) {
                            if (detail.getSku().equals(purchase.getSku())) {
                                trackPurchase(detail, purchase);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void trackPurchase(SkuDetails product, Purchase purchase) {
        if (analyticsManager == null) {
            return;
        }
        // Micros divided by 10000 give hundredths of the currency unit: 1,990,000 micros (1.99)
        // becomes 199. No revenue is logged when analytics is not set up.
        int value = (int) (product.getPriceAmountMicros() / 10000L);
        analyticsManager.logRevenue(product.getPriceCurrencyCode(), value, purchase);
    }

    public void queryPurchases(JsonArrayCallback handle) {
        BillingManager manager = billingManager;
        if (manager == null) {
            if (handle != null) handle.onJsonArray(-1, null);
            return;
        }
        // This query is synchronous, and the callback always receives 0 when a manager exists,
        // even if the list is null and the array stays empty.
        List<? extends Purchase> purchasesList = manager.queryPurchases("inapp");
        JSONArray result = new JSONArray();
        if (purchasesList != null) {
            try {
                AppUtils.logDebug("purchasesList count: " + purchasesList.size());
                for (Purchase purchase : purchasesList) {
                    if (purchase.getPurchaseState() != 1) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productID", purchase.getSku());
                    long purchaseTime = purchase.getPurchaseTime();
                    if (purchaseTime > 0) purchaseTime = purchaseTime / 1000;
                    jsonObject.put("purchaseTime", purchaseTime);
                    jsonObject.put("purchaseToken", purchase.getPurchaseToken());
                    jsonObject.put("signedRequest", purchase.getSignature() + gpSeparator + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                    jsonObject.put("paymentID", purchase.getOrderId());
                    jsonObject.put("isConsumed", false);
                    // Unlike launchPurchaseFlow, which always sends an empty developerPayload,
                    // this uses the value stored on the purchase.
                    jsonObject.put("developerPayload", purchase.getDeveloperPayload());
                    result.put(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handle != null)
            handle.onJsonArray(0, result);
    }

    public void consumeProduct(JsonObjectCallback handle, String purchaseToken) {
        BillingManager manager = billingManager;
        if (manager == null) {
            if (handle != null) handle.onJsonObject(-1, null);
            return;
        }
        // The callback returns the billing response code and echoes the token it was given under
        // purchaseToken.
        manager.consumeToken(purchaseToken, (billingResult, token) -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("purchaseToken", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (handle != null)
                handle.onJsonObject(billingResult.getResponseCode(), jsonObject);
        });
    }

    public void queryPurchaseHistory(JsonArrayCallback handle) {
        if (billingManager == null) {
            if (handle != null) handle.onJsonArray(-1, null);
            return;
        }
        // History records are not filtered by state, and paymentID is always empty.
        billingManager.queryPurchaseHistory("inapp", (billingResult, purchaseHistoryRecordList) -> {
            JSONArray result = new JSONArray();
            int code = billingResult.getResponseCode();
            if (code == 0 && purchaseHistoryRecordList != null) {
                try {
                    AppUtils.logDebug("purchaseHistoryRecordList count: " + purchaseHistoryRecordList.size());
                    for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
                        AppUtils.logDebug(record.getOriginalJson());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("productID", record.getSku());
                        long purchaseTime = record.getPurchaseTime();
                        if (purchaseTime > 0) purchaseTime = purchaseTime / 1000;
                        jsonObject.put("purchaseTime", purchaseTime);
                        jsonObject.put("purchaseToken", record.getPurchaseToken());
                        jsonObject.put("signedRequest", record.getSignature() + gpSeparator + android.util.Base64.encodeToString(record.getOriginalJson().getBytes(), android.util.Base64.NO_WRAP));
                        jsonObject.put("paymentID", "");
                        jsonObject.put("isConsumed", false);
                        jsonObject.put("developerPayload", record.getDeveloperPayload());
                        result.put(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (handle != null)
                handle.onJsonArray(code, result);
        });
    }

    public void showMailForm(JsonObjectCallback handle) {
        // mailInfo comes only from a successful fetchRewardInfo; without it the callback gets -1
        // with an error object.
        if (mailInfo == null) {
            if (handle != null) {
                JSONObject message = ErrorBuilder.buildError("mail info is null, call email bind first.");
                AppUtils.logDebug(message.toString());
                handle.onJsonObject(-1, message);
            }
            return;
        }
        if (AppUtils.isLandscape(activity)) {
            try {
                // The orientation key is added to the shared mailInfo object and remains there for
                // later calls.
                mailInfo.put("orientation_landscape", "yes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, EmailActivity.class);
        // The whole mailInfo object is passed to EmailActivity as a JSON string extra.
        intent.putExtra("mail_info", mailInfo.toString());
        activity.startActivity(intent);
        activity.overridePendingTransition(AnimRes.slide_up_right, 0);
        // Reports 0 as soon as the activity is started, not when the form is finished.
        if (handle != null)
            handle.onJsonObject(0, null);
    }

    public void connectBilling(JsonObjectCallback handle) {
        // An existing client takes one of three paths: a ready client reports 0 at once; a created
        // but unready client restarts the connection and leaves the callback unanswered here;
        // anything else is logged as a connection in progress and also leaves it unanswered. Only
        // the first call builds the setup manager, which receives this manager and the callback.
        if (billingManager != null) {
            // 已连接则直接回调
            if (billingManager.isClientReady()) {
                if (handle != null) handle.onJsonObject(0, null);
                return;
            }
            if (billingManager.isClientCreated()) {
                billingManager.startConnection();
            } else {
                AppUtils.logDebug("billing connecting, ignore!");
            }
            return;
        }
        // 首次初始化
        billingManager = new BillingSetupManager(this, activity, handle);
    }

    // =========================================================================
    // 工具方法
    // =========================================================================

    /** 获取国家代码 */
    public String getCountry() {
        // Returns null when the activity is not alive; otherwise the lower-case country, e.g. a
        // locale with country US gives "us".
        if (!AppUtils.isActivityAlive(activity)) return null;
        return getCountryCode(activity);
    }

    public String getDeviceInfo() {
        return AppUtils.getDeviceInfo(activity);
    }

    public String getLocaleString() {
        // The locale's toString form, e.g. "en_US", or just "en" when no country is set.
        return AppUtils.getLocale(activity).toString();
    }

    @Override
    protected void finalize() {
        // Only logs when the object is collected.
        AppUtils.logDebug("SeldaLia finalize!");
    }

    public void addLocalNotification(String id, String title, String body, String delaySeconds, JsonObjectCallback handle) {
        // delaySeconds must be a decimal integer, or this throws NumberFormatException.
        int delay = Integer.parseInt(delaySeconds);
        // The delay is handed to AlarmScheduler as parsed, along with the activity's class name
        // relative to its package.
        AlarmScheduler.scheduleAlarm(activity, delay, id, title, body, activity.getLocalClassName(), handle);
    }

    public void cancelLocalNotification(String id, JsonObjectCallback handle) {
        AlarmScheduler.cancelAlarm(activity, id, handle);
    }

    public void fetchRewardInfo(JsonObjectCallback handle) {
        // Without a prior login an empty user is used and kept in the static session.
        if (session == null) session = ThirdUserInfo.empty();
        ApiSession.login(activity, session, (boolean success, JSONObject response) -> {
            int code = 0;
            if (success) {
                // On success, appInfo, when present, becomes mailInfo and its rewardStatus
                // (default 0) becomes the step; the reply is replaced by {"step": step}, e.g.
                // rewardStatus 2 gives {"step":2}. On failure the raw reply is passed back with
                // -1.
                JSONObject data = response.optJSONObject("appInfo");
                int step = 0;
                if (data != null) {
                    mailInfo = data;
                    step = data.optInt("rewardStatus", 0);
                }
                response = ErrorBuilder.buildIntField("step", step);
            } else {
                code = -1;
                AppUtils.logDebug(response.toString());
            }
            handle.onJsonObject(code, response);
        });
    }

    public static String getCountryCode(Context context) {
        // Lower-cases the country of AppUtils.getLocale; a locale without a country yields an
        // empty string.
        return AppUtils.getLocale(context).getCountry().toLowerCase();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode != GoogleLoginManager.requestCode) return;
        if (loginHelper != null) {
            ThirdUserInfo userInfo = loginHelper.handleSignInResult(requestCode, resultCode, data);
            // Each sign-in result gets a fresh id with prefix "login_" and a random suffix from
            // AppUtils, passed along with the listener and user info.
            final String uuid = AppUtils.withRandomSuffix("login_");
            loginHelper.verifyUnionUser(loginListener, userInfo, uuid);
        }
    }

    public void sendEmail(String email, String subject) {
        // Delegates to the static sendMail with this manager's activity.
        sendMail(activity, email, subject);
    }

    public void copyText(String text) {
        copyToClipboard(activity, text);
    }

    public static void copyToClipboard(Activity activity, String text) {
        // All clipboard and toast work runs on the UI thread; empty text shows copy_empty, and a
        // null clipboard service shows copy_fail.
        activity.runOnUiThread(() -> {
            if (TextUtils.isEmpty(text)) {
                AppUtils.showToast(activity, activity.getString(copy_empty));
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                // The success toast shows the copied text, a newline, then copy_success.
                AppUtils.showToast(activity, text + "\n" + activity.getString(copy_success));
                return;
            }
            AppUtils.showToast(activity, activity.getString(copy_fail));
        });
    }

    public static void sendMail(Activity activity, String email, String subject) {
        if (TextUtils.isEmpty(email)) {
            AppUtils.showToast(activity, activity.getString(mail_empty));
            return;
        }
        // An empty subject falls back to the static package name followed by " Feedback!".
        String mailSubject = TextUtils.isEmpty(subject) ? packageName + " Feedback!" : subject;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        // When no mail app handles the mailto intent, a mail_error toast is shown instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            AppUtils.showToast(activity, activity.getString(mail_error));
        }
    }

    // image 为 "text" 时只分享文字，"path:" 前缀为本地图片路径，空值使用默认分享图
    public void share(String image, String text) {
        Bitmap bitmap = null;
        // image is dereferenced first, so it must be non-null.
        if (image.equals("text")) {
            shareContent(null, text);
        } else if (image.startsWith("path:")) {
            // Drops the five-character "path:" prefix, e.g. "path:/a/b.png" reads /a/b.png; a file
            // that does not exist or fails to decode leaves bitmap null and the share goes out as
            // text only.
            String path = image.substring(5);
            try {
                if (new File(path).exists()) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            shareContent(bitmap, text);
        } else {
            Bitmap shareBitmap;
            if (TextUtils.isEmpty(image)) {
                // An empty image loads the share_img_name bitmap; any other value is handed to
                // ShareUtils.decodeBitmap.
                shareBitmap = ShareUtils.loadBitmap(activity, activity.getString(share_img_name));
            } else {
                shareBitmap = ShareUtils.decodeBitmap(image);
            }
            shareContent(shareBitmap, text);
        }
    }

    public void shareLink(String type, String text, String param) {
        // Three sources in order: the singular_share_link resource, then a Firebase short link
        // when firebase_short_uri_prefix is set, then the long link from ShareUtils. Only the last
        // honours type; the first two always share text only.
        String shareLink = activity.getString(singular_share_link);
        if (!TextUtils.isEmpty(shareLink)) {
            if (!TextUtils.isEmpty(param)) {
                // With a non-empty param the link gains "?_p=", the singular_share_prefix resource
                // and the Base64 of param.
                shareLink = shareLink + "?_p=" + activity.getString(singular_share_prefix) + AppUtils.base64Encode(param);
            }
            AppUtils.logDebug("Singular Share Link: " + shareLink);
            // Non-empty text is placed on its own line above the link.
            share("text", (!TextUtils.isEmpty(text) ? text + "\n" : "") + shareLink);
            return;
        }
        String link = ShareUtils.buildShareLink(param, activity.getString(app_name), activity.getApplication().getPackageName());
        String shortUriPrefix = activity.getString(firebase_short_uri_prefix);
        if (!TextUtils.isEmpty(shortUriPrefix)) {
            // The share happens inside the shortening callback, so it runs only after the short
            // link is delivered.
            new DynamicLinkHelper(activity, shortUriPrefix,
                    shortLink -> share("text", (TextUtils.isEmpty(text) ? "" : text + "\n") + shortLink)).shorten(link);
            return;
        }
        // type is passed as the image argument of share, so "text" gives a text-only share and
        // other values follow share's image rules.
        share(type, (!TextUtils.isEmpty(text) ? text + "\n" : "") + link);
    }

    private void shareContent(Bitmap bitmap, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(share_title));
        // The same text goes into three extras, a custom key, EXTRA_TEXT and sms_body, so
        // receivers reading any of them get it.
        intent.putExtra("Kdescription", text);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("sms_body", text);
        boolean textOnly = true;
        if (bitmap != null) {
            try {
                // The bitmap is written to the external cache under share_img_name and exposed
                // through FileProvider with the package name as authority; any failure leaves
                // textOnly true.
                File file = new File(activity.getExternalCacheDir(), activity.getString(share_img_name));
                ShareUtils.saveBitmap(bitmap, file);
                intent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(activity, activity.getApplication().getPackageName(), file));
                intent.setType("image/*");
                textOnly = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (textOnly) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The intent is always wrapped in a chooser titled share_title.
        activity.startActivity(Intent.createChooser(intent, activity.getString(share_title)));
    }
}
