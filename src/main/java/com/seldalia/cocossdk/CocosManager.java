/*
 * Static bridge between a JavaScript game layer and NativeSdk. Plain calls forward to NativeSdk or
 * return its value as a string. Calls that take a cid give NativeSdk a callback, which wraps the
 * outcome as a JSON object with code and data and sends it back through bridgeCallback.
 * bridgeCallback turns that into a call on a global JavaScript function named by a string resource
 * and runs it through the JavascriptJavaBridge. init must run before any callback arrives. Ad
 * loads store the returned ad id in mIdMap under the cid, and the show, hide and close calls look
 * it up there.
 */
package com.seldalia.cocossdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.ad.sdk.NativeSdk;
import ads.callback.InterstitialListener;
import app.ad.support.AppUtils;

import com.seldalia.cocossdk.interfaces.JavascriptJavaBridge;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CocosManager {

    /**
     * A weak reference does not stop the Activity from being collected; once it is gone,
     * bridgeCallback logs and drops every result.
     */
    private static WeakReference<Activity> mActivity;
    /**
     * Receives every script built by bridgeCallback; while it is null, results are only logged and
     * never reach JavaScript.
     */
    private static JavascriptJavaBridge mJavascriptJavaBridge;

    /**
     * Maps a caller's cid to the ad id that NativeSdk gave back on load. Interstitial and rewarded
     * entries are removed when shown, and banner entries are removed only on close. Loading again
     * with the same cid overwrites the earlier id.
     */
    private static final Map<String, String> mIdMap = new HashMap<>();

    /**
     * Registers the Activity with NativeSdk and stores it for bridgeCallback, which reads
     * mActivity on every result, so this has to run first. It also switches on debug logging.
     */
    public synchronized static void init(Activity activity) {
        AppUtils.debugLogEnabled = true;
        NativeSdk.attachActivity(activity);
        NativeSdk.keepScreenOn(activity);
        mActivity = new WeakReference<>(activity);
        AppUtils.logDebug("CocosManager init");
    }

    public static void keepScreenOn(Activity activity) {
        NativeSdk.keepScreenOn(activity);
    }

    /**
     * Each of these lifecycle hooks only forwards the event to NativeSdk; no state here changes.
     */
    public static void onResume() {
        NativeSdk.onResume();
    }

    public static void onPause() {
        NativeSdk.onPause();
    }

    public static void onDestroy() {
        NativeSdk.onDestroy();
    }

    public static void onBackPressed() {
        NativeSdk.onBackPressed();
    }

    public static void setJavascriptJavaBridge(JavascriptJavaBridge javascriptJavaBridge) {
        CocosManager.mJavascriptJavaBridge = javascriptJavaBridge;
    }

    /**
     * Builds a guarded JavaScript call and evaluates it. For example, with function name f, cid
     * "c1" and result {"code":0}, it runs: if (typeof f !== 'undefined') {f("c1",
     * "{\"code\":0}");} else {console.error('f undefined');}. The typeof guard turns a missing
     * function into a console error instead of a script exception.
     */
    private static void bridgeCallback(String cid, String result) {
        Activity activity = mActivity.get();
        if (null != mJavascriptJavaBridge) {
            if (null == activity) {
                AppUtils.logDebug("Activity is null");
                return;
            }
            String javascriptCallMethod = activity.getString(R.string.javascript_call_method);
            // JSONObject.quote wraps each value in double quotes and escapes inner quotes and
            // backslashes, so both reach JavaScript as string literals.
            String param = JSONObject.quote(cid) + ", " + JSONObject.quote(result);
            String jsCmd =
                    "if (typeof " + javascriptCallMethod + " !== 'undefined') {" + javascriptCallMethod + "(" + param + ");} else {console.error('" + javascriptCallMethod + " undefined');}";
            AppUtils.logDebug("bridge callback: " + jsCmd);
            mJavascriptJavaBridge.evalString(jsCmd);
        } else {
            AppUtils.logDebug("bridge callback: Not Set Any Bridge!");
        }
    }

    /**
     * Sends {"code": code, "data": json} to the cid. If json is null, org.json drops the data key
     * rather than storing null.
     */
    private static void simpleCallback(int code, String cid, JSONObject json) {
        JSONObject message = new JSONObject();
        try {
            message.put("code", code);
            message.put("data", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bridgeCallback(cid, message.toString());
    }

    /**
     * Same envelope as simpleCallback but with an array payload, used for product and purchase
     * lists.
     */
    private static void simpleCallbackList(int code, String cid, JSONArray json) {
        JSONObject message = new JSONObject();
        try {
            message.put("code", code);
            message.put("data", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bridgeCallback(cid, message.toString());
    }

    /**
     * Uses the cid itself as data, giving {"code":code,"data":cid}; the ad load and show paths
     * report only a status code.
     */
    private static void adCallback(int code, String cid) {
        JSONObject message = new JSONObject();
        try {
            message.put("code", code);
            message.put("data", cid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bridgeCallback(cid, message.toString());
    }

    /**
     * Puts the count in as a string, so a value of 3 becomes {"num":"3"}.
     */
    private static JSONObject adNum(int value) {
        JSONObject object = new JSONObject();
        try {
            object.put("num", String.valueOf(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static void share(String text, String shortUrl, String longUrl) {
        NativeSdk.share(text, shortUrl, longUrl);
    }

    public static void startLogin(String cid) {
        // The player name goes through escapeQuotes before it is stored, and the code from the
        // login result is sent back unchanged.
        NativeSdk.login((code, playerId, playerName, playerPhoto) -> {
            JSONObject json = new JSONObject();
            try {
                json.put("id", playerId);
                json.put("name", AppUtils.escapeQuotes(playerName));
                json.put("photo", playerPhoto);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            simpleCallback(code, cid, json);
        });
    }

    public static String getDeviceId() {
        return NativeSdk.getDeviceId();
    }

    public static void openMarket(String link) {
        NativeSdk.openMarket(link);
    }

    public static void getCatalogAsync(String idArray, String cid) {
        // idArray is handed to NativeSdk as one unparsed string.
        NativeSdk.queryProductList(idArray, (code, array) -> simpleCallbackList(code, cid, array));
    }

    public static void purchaseAsync(String productId, String cid) {
        NativeSdk.purchase(productId, (code, array) -> simpleCallbackList(code, cid, array));
    }

    public static void consumePurchaseAsync(String purchaseToken, String cid) {
        NativeSdk.consumePurchase(purchaseToken, (code, json) -> simpleCallback(code, cid, json));
    }

    public static void getPurchasesHistoryAsync(String cid) {
        NativeSdk.queryPurchaseHistory((code, array) -> simpleCallbackList(code, cid, array));
    }

    public static void getPurchasesAsync(String cid) {
        NativeSdk.queryPurchases((code, array) -> simpleCallbackList(code, cid, array));
    }

    public static void initItAd(String adUnitId) {
        NativeSdk.initItAd(adUnitId);
    }

    public static void getItAdAsync(String cid) {
        // The code is fixed at 0 here; only the count in data changes.
        NativeSdk.queryInterstitialCount(value -> simpleCallback(0, cid, adNum(value)));
    }

    public static void showItAdAsync(final String cid) {
        // The result object supplies both the code and the data payload sent back to the cid.
        NativeSdk.showInterstitialAd((success, result) -> simpleCallback(result.getCode(), cid, result.toJson()));
    }

    public static void initRwAd(String adUnitId) {
        NativeSdk.initRwAd(adUnitId);
    }

    public static void getRwAdAsync(String cid) {
        NativeSdk.queryRewardedCount(value -> simpleCallback(0, cid, adNum(value)));
    }

    public static void showRwAdAsync(final String cid) {
        NativeSdk.showRewardedAd((success, result) -> simpleCallback(result.getCode(), cid, result.toJson()));
    }

    public static void initBnAd(String adUnitId) {
        NativeSdk.initBnAd(adUnitId);
    }

    public static void getBnAdAsync(String cid) {
        NativeSdk.queryBnAdCount(value -> simpleCallback(0, cid, adNum(value)));
    }

    /**
     * Returns the count synchronously as a decimal string, for example "2".
     */
    public static String getBnAd() {
        return String.valueOf(NativeSdk.getBannerCount());
    }

    public static void showBnAdAsync(final String cid, String id) {
        NativeSdk.showBnAd(id, (success, result) -> simpleCallback(result.getCode(), cid, result.toJson()));
    }

    public static void hideBnAdAsync(String cid) {
        NativeSdk.hideBnAd((success, result) -> simpleCallback(result.getCode(), cid, result.toJson()));
    }

    public static void closeBnAdAsync(String cid) {
        NativeSdk.closeBnAd((success, result) -> simpleCallback(result.getCode(), cid, result.toJson()));
    }

    public static void getInterstitialAdAsync(String cid, String adUnitId) {
        AppUtils.logDebug("getInterstitialAdAsync " + cid);
        // The id is stored whatever the load code is, so a null or empty id makes a later
        // showAsync answer -1 without calling NativeSdk.
        NativeSdk.loadInterstitial(adUnitId, (code, id) -> {
            mIdMap.put(cid, id);
            adCallback(code, cid);
        });
    }

    public static String getItAd() {
        return String.valueOf(NativeSdk.getInterstitialCount());
    }

    public static void crossingVideo() {
        NativeSdk.showCrossingVideo();
    }

    public static void getRewardedVideoAsync(String cid, String adUnitId) {
        AppUtils.logDebug("getRewardedVideoAsync " + cid);
        NativeSdk.loadRewardedVideo(adUnitId, (code, id) -> {
            mIdMap.put(cid, id);
            adCallback(code, cid);
        });
    }

    public static String getRwAd() {
        return String.valueOf(NativeSdk.getRewardedCount());
    }


    public static void getBannerAsync(String cid, String adUnitId) {
        AppUtils.logDebug("getBannerAsync " + cid);
        NativeSdk.loadBanner(adUnitId, (code, id) -> {
            mIdMap.put(cid, id);
            adCallback(code, cid);
        });
    }

    /**
     * Removing the entry means each loaded ad can be shown once per cid. A missing or empty id
     * answers -1 at once. TYPE_INTERSTITIAL shows an interstitial, and any other type shows a
     * rewarded video.
     */
    public static void showAsync(String cid, String type) {
        AppUtils.logDebug("showAsync " + cid);
        String id = mIdMap.remove(cid);
        if (TextUtils.isEmpty(id)) {
            adCallback(-1, cid);
            return;
        }
        assert id != null;
        if (type.equals(InterstitialListener.TYPE_INTERSTITIAL)) {
            NativeSdk.showInterstitial(id, (code, idAck) -> adCallback(code, cid));
        } else {
            NativeSdk.showRewardedVideo(id, (code, idAck) -> adCallback(code, cid));
        }
    }

    public static void sendMailTo(String to, String subject) {
        NativeSdk.sendMailTo(to, subject);
    }

    public static void support(String email) {
        NativeSdk.support(email);
    }

    public static String getLocale() {
        return NativeSdk.getLocale();
    }

    public static String getLanguageCode() {
        return NativeSdk.getLanguageCode();
    }

    public static String getCountryCode() {
        return NativeSdk.getCountryCode();
    }

    public static void setLang(String lang) {
        NativeSdk.setLang(lang);
    }

    public static void emailPage(String cid) {
        NativeSdk.emailPage((code, json) -> simpleCallback(code, cid, json));
    }

    public static void emailBind(String cid) {
        NativeSdk.bindEmail((code, json) -> simpleCallback(code, cid, json));
    }

    public static void emailFinished(String cid) {
        NativeSdk.emailFinished((code, json) -> simpleCallback(code, cid, json));
    }

    public static void onReady(String cid) {
        NativeSdk.registerReady((code, json) -> simpleCallback(code, cid, json));
    }

    /**
     * Uses get rather than remove, so the banner id stays available for later show and hide calls.
     */
    public static void showBannerAsync(String cid, String pos) {
        AppUtils.logDebug("showBannerAsync " + cid);
        String id = mIdMap.get(cid);
        if (TextUtils.isEmpty(id)) {
            adCallback(-1, cid);
            return;
        }
        assert id != null;
        NativeSdk.showBanner(id, pos, (code, idAck) -> adCallback(code, cid));
    }

    public static void hideBannerAsync(String cid) {
        AppUtils.logDebug("hideBannerAsync " + cid);
        String id = mIdMap.get(cid);
        if (TextUtils.isEmpty(id)) {
            adCallback(-1, cid);
            return;
        }
        assert id != null;
        NativeSdk.hideBanner(id, (code, idAck) -> adCallback(code, cid));
    }

    /**
     * Removes the id, so further show, hide or close calls for this cid answer -1 until
     * getBannerAsync runs again.
     */
    public static void closeBannerAsync(String cid) {
        AppUtils.logDebug("closeBannerAsync " + cid);
        String id = mIdMap.remove(cid);
        if (TextUtils.isEmpty(id)) {
            adCallback(-1, cid);
            return;
        }
        assert id != null;
        NativeSdk.closeBanner(id, (code, idAck) -> adCallback(code, cid));
    }

    public static void giveMarking(String email) {
        NativeSdk.giveMarking(email);
    }

    /**
     * Passes the host Activity's result to NativeSdk unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        NativeSdk.onActivityResult(requestCode, resultCode, data);
    }

    public static void logEvent(String eventName, String value, String paramsJson) {
        NativeSdk.logEvent(eventName, value, paramsJson);
    }

    public static void vibrate(String duration) {
        NativeSdk.vibrate(duration);
    }

    public static void feedback(String email) {
        NativeSdk.showFeedback(email);
    }

    public static void remoteConfig(String cid) {
        NativeSdk.fetchRemoteConfig((code, json) -> simpleCallback(code, cid, json));
    }

    /**
     * delaySeconds and id are passed as strings, with no parsing here.
     */
    public static void addLocalNotification(String cid, String title, String content, String delaySeconds, String id) {
        NativeSdk.addLocalNotification(title, content, delaySeconds, id, (code, json) -> simpleCallback(code, cid, json));
    }

    public static void removeLocalNotification(String cid, String id) {
        NativeSdk.cancelNotification(id, (code, json) -> simpleCallback(code, cid, json));
    }

    public static void clipboardText(String text) {
        NativeSdk.copyText(text);
    }

    public static void loadAdTestSuite(String testAdUnitId) {
        NativeSdk.loadAdTestSuite(testAdUnitId);
    }

    public static void policy() {
        NativeSdk.policy();
    }

}
