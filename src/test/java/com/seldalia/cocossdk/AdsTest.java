/*
 * Robolectric tests of the ad layer as the script sees it: the counted pools filled after
 * initItAd, initRwAd and initBnAd, and the bridge that loads and shows ads under a call id.
 * Replies reach the script as JSON with a code and data. Reload loops and delayed error replies
 * are timed on the main looper clock, which the tests move forward. Analytics events are read back
 * from the FirebaseAnalytics log tag, and banner placement from the AdView attached to the
 * activity's content frame. Private fields are reached by reflection to swap the interstitial
 * config or to get the SDK objects.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.events.AdConfig;
import ads.events.AdStatus;
import app.ad.sdk.NativeSdk;
import app.ad.support.MediationNames;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.seldalia.nativesdk.manager.AdLoadManager;
import com.seldalia.nativesdk.manager.AdMobBridge;
import com.seldalia.nativesdk.manager.SdkManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends SdkTestBase {

    /**
     * Moves the main looper clock forward and runs everything that falls due, which drives the
     * pool reloads and the delayed replies.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Finds a declared field and makes it accessible, for private state that a test reads or
     * replaces.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Joins the logged sdk_ad events one per line, so a test can search for mediation names and
     * error codes.
     */
    private static String adEvents() {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            if (i.msg.startsWith("logEvent sdk_ad ")) b.append(i.msg).append('\n');
        return b.toString();
    }

    /**
     * Returns the first AdView placed directly in the content frame, or null when none is
     * attached.
     */
    private AdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof AdView) return (AdView) content.getChildAt(i);
        return null;
    }

    private void assertPlaced(int gravity, int top, int bottom) {
        // Reads the gravity and margins from the FrameLayout params the banner was added with.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(gravity, p.gravity);
        assertEquals(top, p.topMargin);
        assertEquals(bottom, p.bottomMargin);
    }

    /** The latest reply for cid after running one more script call. */
    private JSONObject call(String cid, Runnable script) {
        // Clearing first means an earlier reply under the same cid cannot be taken for this one.
        evals.clear();
        script.run();
        return reply(cid);
    }

    private static String ad(int code, String cid) {
        // For example, ad(-4, "x") gives {"code":-4,"data":"x"}: the code plus the cid echoed as
        // the data.
        return "{\"code\":" + code + ",\"data\":\"" + cid + "\"}";
    }

    @Test
    public void poolLoadsCountsAndShowsEachType() throws Exception {
        CocosManager.initItAd("it-unit");
        CocosManager.initRwAd("rw-unit");
        CocosManager.initBnAd("bn-unit");
        // Each get replies with the pool size as a string; here one ad of each type is loaded.
        CocosManager.getItAdAsync("p1");
        CocosManager.getRwAdAsync("p2");
        CocosManager.getBnAdAsync("p3");
        for (String cid : new String[]{"p1", "p2", "p3"})
            assertEquals("{\"code\":0,\"data\":{\"num\":\"1\"}}", reply(cid).toString());
        assertEquals("1", CocosManager.getItAd());
        assertEquals("1", CocosManager.getRwAd());
        assertEquals("1", CocosManager.getBnAd());
        // The show reply is code 0 with message OK, and showing takes the ad out of its pool, so
        // the interstitial and rewarded counts drop to 0.
        CocosManager.showItAdAsync("p4");
        assertEquals("{\"code\":0,\"data\":{\"code\":\"0\",\"message\":\"OK\"}}", reply("p4").toString());
        CocosManager.showRwAdAsync("p5");
        assertEquals(0, reply("p5").getInt("code"));
        assertEquals("0", CocosManager.getItAd());
        assertEquals("0", CocosManager.getRwAd());
        // In 0_center_-20 the middle part sets center gravity, and the negative offset becomes a
        // bottom margin of 20.
        CocosManager.showBnAdAsync("p6", "0_center_-20");
        assertEquals(0, reply("p6").getInt("code"));
        assertPlaced(Gravity.CENTER, 0, 20);
        // A fresh load into the shown banner counts it in the pool again.
        banner().loadAd(AdLoadManager.newAdRequest());
        idle();
        assertEquals("1", CocosManager.getBnAd());
        // Hide detaches the banner but keeps it counted; only close drops the banner count to 0.
        CocosManager.hideBnAdAsync("p7");
        assertEquals(0, reply("p7").getInt("code"));
        assertNull(banner());
        assertEquals("1", CocosManager.getBnAd());
        CocosManager.closeBnAdAsync("p8");
        assertEquals(0, reply("p8").getInt("code"));
        assertEquals("0", CocosManager.getBnAd());
        String events = adEvents();
        // Each type logs its own mediation name with its own prefix.
        assertTrue(events, events.contains("mediation=it_interstitialad"));
        assertTrue(events, events.contains("mediation=rw_rewardedad"));
        assertTrue(events, events.contains("mediation=BN_adview"));
    }

    @Test
    public void poolStopsAtItsLimitsAndShowRestartsTheStoppedLoop() throws Exception {
        CocosManager.initItAd("it-unit");
        CocosManager.initRwAd("rw-unit");
        CocosManager.initBnAd("bn-unit");
        // After 200 s of reloading, each pool stops at its limit: 5 interstitials, 3 rewarded and
        // 2 banners.
        advance(200_000);
        assertEquals("5", CocosManager.getItAd());
        assertEquals("3", CocosManager.getRwAd());
        assertEquals("2", CocosManager.getBnAd());
        CocosManager.getItAdAsync("l1");
        assertEquals("{\"code\":0,\"data\":{\"num\":\"5\"}}", lastReply("l1").toString());
        // Showing one ad drops the count to 4, and the stopped loop starts again and refills to 5
        // within 5 s.
        CocosManager.showItAdAsync("l2");
        assertEquals(0, reply("l2").getInt("code"));
        assertEquals("4", CocosManager.getItAd());
        advance(5_000);
        assertEquals("5", CocosManager.getItAd());
    }

    @Test
    public void emptyPoolsReportNotShownNotExistsOrTheLastLoadError() throws Exception {
        // Empty pools reply -7 to show and close, while hide replies -5 because no banner exists.
        assertEquals("{\"code\":-7,\"data\":{\"code\":\"-7\",\"message\":\"The ad could not be shown.\"}}",
                call("e1", () -> CocosManager.showItAdAsync("e1")).toString());
        assertEquals(-7, call("e2", () -> CocosManager.showRwAdAsync("e2")).getInt("code"));
        assertEquals(-7, call("e3", () -> CocosManager.showBnAdAsync("e3", "")).getInt("code"));
        assertEquals(-7, call("e4", () -> CocosManager.closeBnAdAsync("e4")).getInt("code"));
        assertEquals("{\"code\":-5,\"data\":{\"code\":\"-5\",\"message\":\"The ad does not exist.\"}}",
                call("e5", () -> CocosManager.hideBnAdAsync("e5")).toString());

        // A failed pass (the stand-in fails an empty unit id) is what an empty pool reports until a load succeeds.
        CocosManager.initItAd("it-unit");
        // The interstitial config is swapped for one with an empty unit id, so the load pass
        // fails; show on the empty pool then replies that load error, code 1, which is also
        // logged.
        Field context = field(AdLoadManager.class, "interstitialConfig");
        context.set(AdLoadManager.getInstance(), new AdConfig(activity, ""));
        idle();
        assertEquals("{\"code\":1,\"data\":{\"code\":\"1\",\"message\":\"Invalid ad request.\"}}",
                call("e6", () -> CocosManager.showItAdAsync("e6")).toString());
        assertTrue(adEvents().contains("code=1"));
        // With the unit id restored the loop recovers; the clock moves on up to 30 s until one ad
        // is in.
        context.set(AdLoadManager.getInstance(), new AdConfig(activity, "it-unit"));
        for (int i = 0; i < 30 && CocosManager.getItAd().equals("0"); i++) advance(1_000);
        assertEquals(0, call("e7", () -> CocosManager.showItAdAsync("e7")).getInt("code"));
        // Once that ad is shown the pool is empty again and reports -7, not the earlier load
        // error.
        assertEquals(-7, call("e8", () -> CocosManager.showItAdAsync("e8")).getInt("code"));

        // AdError code 0 maps to -10 with a fixed message, code 7 keeps the error's own message,
        // and the unknown code -3 gets a generic message that contains the code.
        assertEquals(-10, AdStatus.fromAdError(new AdError(0, "x", "d")).getCode());
        assertEquals("Ad server error.", AdStatus.fromAdError(new AdError(0, "x", "d")).getMessage());
        assertEquals("no fill", AdStatus.fromAdError(new AdError(7, "no fill", "d")).getMessage());
        assertEquals("Unknown ad error -3", AdStatus.fromCode(-3).getMessage());
        // An adapter class name is reduced to the type prefix plus the network part of its
        // package; a name that matches nothing gives the prefix with _unknown.
        assertEquals("it_facebook", MediationNames.normalizeMediation("com.google.ads.mediation.facebook.FacebookAdapter", "it"));
        assertEquals("rw_unknown", MediationNames.normalizeMediation("unknown", "rw"));
    }

    @Test
    public void bridgeLoadsAndShowsAdsById() {
        // Every bridge call here replies 0 with the cid as its data; the cid links a show or
        // banner call to the ad loaded under it.
        assertEquals(ad(0, "b1"), call("b1", () -> CocosManager.getInterstitialAdAsync("b1", "it-unit")).toString());
        assertEquals(ad(0, "b1"), call("b1", () -> CocosManager.showAsync("b1", "interstitial")).toString());
        assertEquals(ad(0, "b2"), call("b2", () -> CocosManager.getRewardedVideoAsync("b2", "rw-unit")).toString());
        assertEquals(ad(0, "b2"), call("b2", () -> CocosManager.showAsync("b2", "rewarded_video")).toString());
        assertEquals(ad(0, "b3"), call("b3", () -> CocosManager.getBannerAsync("b3", "bn-unit")).toString());
        // 0_top_50 places the banner at the top, centred horizontally, with a top margin of 50.
        assertEquals(ad(0, "b3"), call("b3", () -> CocosManager.showBannerAsync("b3", "0_top_50")).toString());
        assertPlaced(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 50, 0);
        assertEquals(ad(0, "b3"), call("b3", () -> CocosManager.hideBannerAsync("b3")).toString());
        assertNull(banner());
        assertEquals(ad(0, "b3"), call("b3", () -> CocosManager.closeBannerAsync("b3")).toString());
        String events = adEvents();
        assertTrue(events, events.contains("mediation=it_interstitialad"));
        assertTrue(events, events.contains("mediation=rw_rewardedad"));
    }

    @Test
    public void cidMapShowsOnceAndKeepsBannersUntilClose() throws Exception {
        // Showing a cid that holds no ad replies -1; an interstitial is dropped after one show, so
        // a second show replies -1 too.
        assertEquals(ad(-1, "m0"), call("m0", () -> CocosManager.showAsync("m0", "interstitial")).toString());
        call("m1", () -> CocosManager.getInterstitialAdAsync("m1", "it-unit"));
        assertEquals(0, call("m1", () -> CocosManager.showAsync("m1", "interstitial")).getInt("code"));
        assertEquals(ad(-1, "m1"), call("m1", () -> CocosManager.showAsync("m1", "interstitial")).toString());

        call("m2", () -> CocosManager.getBannerAsync("m2", "bn-unit"));
        assertEquals(0, call("m2", () -> CocosManager.showBannerAsync("m2", "1_bottom_-30")).getInt("code"));
        // 1_bottom_-30 gives bottom gravity, centred horizontally, with a bottom margin of 30.
        assertPlaced(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
        assertEquals(0, call("m2", () -> CocosManager.hideBannerAsync("m2")).getInt("code"));
        // Hiding a detached banner is an error, reported 3000 ms later.
        evals.clear();
        CocosManager.hideBannerAsync("m2");
        // Both sides of the delay are checked: no reply at 2 900 ms, the reply at 3 000 ms.
        advance(2_900);
        assertNull(lastReply("m2"));
        advance(100);
        assertEquals(ad(-7, "m2"), lastReply("m2").toString());
        // A hidden banner stays under its cid and can be shown again; the offset x does not parse,
        // so there are no margins.
        assertEquals(0, call("m2", () -> CocosManager.showBannerAsync("m2", "0_center_x")).getInt("code"));
        assertPlaced(Gravity.CENTER, 0, 0);
        assertEquals(0, call("m2", () -> CocosManager.closeBannerAsync("m2")).getInt("code"));
        assertNull(banner());
        // After close the cid is gone, so show, hide and close each reply -1.
        assertEquals(ad(-1, "m2"), call("m2", () -> CocosManager.showBannerAsync("m2", "0_top_50")).toString());
        assertEquals(ad(-1, "m2"), call("m2", () -> CocosManager.hideBannerAsync("m2")).toString());
        assertEquals(ad(-1, "m2"), call("m2", () -> CocosManager.closeBannerAsync("m2")).toString());
    }

    @Test
    public void bridgeErrorsComeLateAndTheLimitIsOnTheStoredCount() throws Exception {
        evals.clear();
        // The empty unit id is logged as -4 at once, but its reply waits 3 000 ms.
        CocosManager.getInterstitialAdAsync("x", "");
        assertTrue(adEvents().contains("code=-4"));
        advance(2_900);
        assertNull(lastReply("x"));
        advance(100);
        assertEquals(ad(-4, "x"), lastReply("x").toString());
        // Thirty interstitials stored under distinct cids, each replying 0.
        for (int i = 0; i < 30; i++) CocosManager.getInterstitialAdAsync("x" + i, "it-unit");
        for (int i = 0; i < 30; i++) assertEquals(ad(0, "x" + i), reply("x" + i).toString());
        // 30 stored ads do not exceed the limit of 30; 31 do.
        assertEquals(ad(0, "x30"), call("x30", () -> CocosManager.getInterstitialAdAsync("x30", "it-unit")).toString());
        // With 31 now stored, this load is refused with -99, again after the 3 000 ms delay.
        CocosManager.getInterstitialAdAsync("x31", "it-unit");
        advance(3_000);
        assertEquals(ad(-99, "x31"), reply("x31").toString());
    }

    @Test
    public void lifecycleReachesBridgeAndPool() {
        CocosManager.initItAd("it-unit");
        idle();
        assertEquals("1", CocosManager.getItAd());
        call("d1", () -> CocosManager.getBannerAsync("d1", "bn-unit"));
        call("d1", () -> CocosManager.showBannerAsync("d1", "0_top_0"));
        AdView view = banner();
        // Pause, resume and back all leave the shown banner attached; onDestroy detaches it and
        // empties the interstitial pool.
        CocosManager.onPause();
        CocosManager.onResume();
        CocosManager.onBackPressed();
        assertNotNull(view.getParent());
        CocosManager.onDestroy();
        assertNull(view.getParent());
        assertEquals("0", CocosManager.getItAd());
        evals.clear();
        // After onDestroy the banner's cid is unknown, so show replies -5 after the delay.
        CocosManager.showBannerAsync("d1", "0_top_0");
        advance(3_000);
        assertEquals(ad(-5, "d1"), reply("d1").toString());
    }

    @Test
    public void aNewStartAfterOnDestroyLoadsAndShowsThePoolAgain() throws Exception {
        CocosManager.initItAd("it-unit");
        idle();
        CocosManager.onDestroy();
        // A new activity with a new init and pool start must load again; only a count of at least
        // 1 is required.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CocosManager.init(activity);
        CocosManager.initItAd("it-unit");
        CocosManager.getItAdAsync("n1");
        assertTrue(reply("n1").getJSONObject("data").getInt("num") >= 1);
        CocosManager.showItAdAsync("n2");
        assertEquals(0, reply("n2").getInt("code"));
    }

    @Test
    public void adTestSuiteActivityStarts() {
        // Starts the mediation test suite's home activity from the current activity.
        CocosManager.loadAdTestSuite("test-device");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.ads.mediationtestsuite.activities.HomeActivity", intent.getComponent().getClassName());
    }

    @Test
    public void applyAdConfigFeedsThePoolsAndClearCacheKeepsTheBridge() throws Exception {
        // Reads NativeSdk's static sdk field to call applyAdConfig directly.
        SdkManager sdk = (SdkManager) field(NativeSdk.class, "sdk").get(null);
        // Only a key with a non-empty unit id starts a pool: rewarded loads, while the empty
        // banner and the missing interstitial stay at 0.
        sdk.applyAdConfig("{\"rewarded\":\"rw-unit\",\"banner\":\"\"}");
        idle();
        assertEquals("0", CocosManager.getItAd());
        assertEquals("1", CocosManager.getRwAd());
        assertEquals("0", CocosManager.getBnAd());
        sdk.applyAdConfig("{\"interstitial\":\"it-unit\",\"banner\":\"bn-unit\"}");
        // Config text that is not JSON leaves the pools from the previous config running.
        sdk.applyAdConfig("not json");
        idle();
        assertEquals("1", CocosManager.getItAd());
        assertEquals("1", CocosManager.getBnAd());
        ((AdMobBridge) field(SdkManager.class, "adManager").get(sdk)).clearCache();
        // After clearCache on the bridge held in SdkManager's adManager field, a bridge load still
        // replies 0.
        assertEquals(ad(0, "k1"), call("k1", () -> CocosManager.getInterstitialAdAsync("k1", "it-unit")).toString());
    }
}
