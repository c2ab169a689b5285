/*
 * Static facade that receives the engine's calls and forwards each one to a single SdkManager held
 * in a static field. attachActivity creates that manager and records the activity, so it must run
 * before any other method, because the rest read `sdk` directly. A second call replaces both
 * fields with a new SdkManager. Most methods only rename or reorder their arguments. The ad
 * methods come in two groups: one loads and shows ads by id, and one configures a pool through set
 * and listen calls.
 */
package app.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import app.ad.callback.CodeCallback;
import app.ad.callback.ErrorCallback;
import app.ad.callback.ItemCallback;
import app.ad.callback.JsonArrayCallback;
import app.ad.callback.JsonObjectCallback;
import app.ad.callback.ResultCallback;
import app.ad.support.AppUtils;

import com.seldalia.nativesdk.manager.AdLoadManager;
import com.seldalia.nativesdk.manager.SdkManager;

/**
 * The static layer between CocosManager and one SdkManager.
 */
public class NativeSdk {
    private static Activity activity;
    private static SdkManager sdk;

    public static void attachActivity(Activity a) {
        activity = a;
        sdk = new SdkManager(a);
    }

    public static void keepScreenOn(Activity a) {
        // runOnUiThread runs the flag change at once when already on the UI thread and posts it
        // otherwise.
        a.runOnUiThread(() -> a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    public static void onResume() {
        sdk.onResume();
    }

    public static void onPause() {
        sdk.onPause();
    }

    public static void onDestroy() {
        sdk.onDestroy();
    }

    public static void onBackPressed() {
        sdk.onBackPressed();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    public static void login(ResultCallback cb) {
        sdk.registerLogin(cb);
    }

    public static String getDeviceId() {
        return sdk.getDeviceId();
    }

    public static String getLocale() {
        return sdk.getLocaleString();
    }

    public static String getCountryCode() {
        return sdk.getCountry();
    }

    public static String getLanguageCode() {
        // Reads the language from the stored activity through AppUtils instead of through
        // SdkManager.
        return AppUtils.getLanguageCode(activity);
    }

    public static void setLang(String lang) {
        sdk.setLanguage(lang);
    }

    public static void openMarket(String link) {
        sdk.openMarket(link);
    }

    /**
     * Shares the text with shortUrl, else longUrl; with neither, shareLink builds the link and it
     * goes with the bundled image.
     */
    public static void share(String text, String shortUrl, String longUrl) {
        // shortUrl wins when it is non-empty. For example, shortUrl "" with longUrl "L" sends text
        // + "\nL" through share. When both are empty, the call goes to shareLink with empty link
        // arguments.
        String link = TextUtils.isEmpty(shortUrl) ? longUrl : shortUrl;
        if (TextUtils.isEmpty(link)) sdk.shareLink("", text, "");
        else sdk.share("text", text + "\n" + link);
    }

    public static void sendMailTo(String to, String subject) {
        sdk.sendEmail(to, subject);
    }

    public static void support(String email) {
        sdk.showSupport(email);
    }

    public static void showFeedback(String email) {
        sdk.showFeedback(email);
    }

    public static void giveMarking(String email) {
        sdk.showRatingDialog(email);
    }

    public static void copyText(String text) {
        sdk.copyText(text);
    }

    public static void vibrate(String duration) {
        sdk.vibrate(duration);
    }

    public static void logEvent(String eventName, String value, String paramsJson) {
        sdk.logEvent(eventName, value, paramsJson);
    }

    public static void policy() {
        sdk.showPolicyDialog();
    }

    public static void showCrossingVideo() {
        sdk.showCrossingVideo();
    }

    public static void fetchRemoteConfig(JsonObjectCallback cb) {
        sdk.fetchRemoteConfig(cb);
    }

    public static void addLocalNotification(String title, String content, String delaySeconds, String id, JsonObjectCallback cb) {
        // The id moves to the first argument, ahead of the title, content and delay.
        sdk.addLocalNotification(id, title, content, delaySeconds, cb);
    }

    public static void cancelNotification(String id, JsonObjectCallback cb) {
        sdk.cancelLocalNotification(id, cb);
    }

    public static void registerReady(JsonObjectCallback cb) {
        sdk.connectBilling(cb);
    }

    public static void queryProductList(String ids, JsonArrayCallback cb) {
        // SdkManager takes the callback first and the comma-free ids string second; here the order
        // is reversed.
        sdk.getProducts(cb, ids);
    }

    public static void purchase(String productId, JsonArrayCallback cb) {
        sdk.purchase(cb, productId);
    }

    public static void consumePurchase(String token, JsonObjectCallback cb) {
        sdk.consumeProduct(cb, token);
    }

    public static void queryPurchaseHistory(JsonArrayCallback cb) {
        sdk.queryPurchaseHistory(cb);
    }

    public static void queryPurchases(JsonArrayCallback cb) {
        sdk.queryPurchases(cb);
    }

    public static void bindEmail(JsonObjectCallback cb) {
        // The engine's bindEmail maps to fetchRewardInfo, and emailPage and emailFinished below
        // map to showMailForm and finishEmailReward.
        sdk.fetchRewardInfo(cb);
    }

    public static void emailPage(JsonObjectCallback cb) {
        sdk.showMailForm(cb);
    }

    public static void emailFinished(JsonObjectCallback cb) {
        sdk.finishEmailReward(cb);
    }

    public static void loadAdTestSuite(String id) {
        // Uses the static AdLoadManager with the stored activity instead of going through
        // SdkManager.
        AdLoadManager.openTestSuite(activity, id);
    }

    // AdMob bridge by id: load, show, attach, hide and destroy.
    public static void loadInterstitial(String adUnitId, ErrorCallback cb) {
        sdk.loadInterstitial(cb, adUnitId);
    }

    public static void loadRewardedVideo(String adUnitId, ErrorCallback cb) {
        sdk.loadRewardedVideo(cb, adUnitId);
    }

    public static void loadBanner(String adUnitId, ErrorCallback cb) {
        sdk.loadBanner(cb, adUnitId);
    }

    public static void showInterstitial(String id, ErrorCallback cb) {
        sdk.showInterstitial(cb, id);
    }

    public static void showRewardedVideo(String id, ErrorCallback cb) {
        sdk.showRewardedVideo(cb, id);
    }

    public static void showBanner(String id, String pos, ErrorCallback cb) {
        sdk.showBanner(cb, id, pos);
    }

    public static void hideBanner(String id, ErrorCallback cb) {
        sdk.hideBanner(cb, id);
    }

    public static void closeBanner(String id, ErrorCallback cb) {
        sdk.closeBanner(cb, id);
    }

    // The ad pool (AmV2).
    public static void initItAd(String adUnitId) {
        // Pool methods: the init*Ad calls set the unit id each pool uses.
        sdk.setInterstitialAdId(adUnitId);
    }

    public static void initRwAd(String adUnitId) {
        sdk.setRewardedAdId(adUnitId);
    }

    public static void initBnAd(String adUnitId) {
        sdk.setBannerAdId(adUnitId);
    }

    public static void queryInterstitialCount(CodeCallback cb) {
        // The query*Count calls register a listener for load events rather than returning a value;
        // the get*Count methods below return the current counts directly.
        sdk.addInterstitialLoadListener(cb);
    }

    public static void queryRewardedCount(CodeCallback cb) {
        sdk.addRewardedLoadListener(cb);
    }

    public static void queryBnAdCount(CodeCallback cb) {
        sdk.addBannerLoadListener(cb);
    }

    public static void showInterstitialAd(ItemCallback cb) {
        sdk.showInterstitialAd(cb);
    }

    public static void showRewardedAd(ItemCallback cb) {
        sdk.showRewardedAd(cb);
    }

    public static void showBnAd(String position, ItemCallback cb) {
        sdk.showBannerAd(position, cb);
    }

    public static void hideBnAd(ItemCallback cb) {
        sdk.hideBannerAd(cb);
    }

    public static void closeBnAd(ItemCallback cb) {
        sdk.closeBannerAd(cb);
    }

    public static int getInterstitialCount() {
        return sdk.getInterstitialAdCount();
    }

    public static int getRewardedCount() {
        return sdk.getRewardedAdCount();
    }

    public static int getBannerCount() {
        return sdk.getBannerAdCount();
    }
}
