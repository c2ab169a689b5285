/*
 * Robolectric tests drive the SDK through CocosManager's static calls and check what comes out:
 * the requests the mock server recorded in the inherited requests list, plus dialogs, toasts, logs
 * and preferences. A test scripts a server reply by putting a body for a path into answers. The
 * helpers hits and event read the recorded requests back in order, so event always parses the
 * first request for a name. The tests cover the crossing video popup with its parsing and close
 * throttle, event logging with its retry queue, analytics parameters and revenue, deep link
 * decoding, remote config failure and push handling. Static SDK state such as
 * VideoAdInfo.padPercent carries over between calls, so some tests reset it.
 */
package com.seldalia.nativesdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import app.ad.model.VideoAdInfo;
import app.ad.support.AppUtils;
import app.ad.support.CrossingVideoManager;
import app.ad.support.PrefsStore;

import com.seldalia.cocossdk.CocosManager;
import com.seldalia.cocossdk.R;
import com.seldalia.cocossdk.SdkTestBase;
import com.seldalia.nativesdk.service.FCMService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class EngagementTest extends SdkTestBase {
    /**
     * Ad JSON template: %1$s is the title and also follows "m" in the message, %2$s is the
     * jump_url and %3$s is the package_name; for example, format(AD, "A", url, "com.a") gives
     * title A and message mA.
     */
    private static final String AD = "{\"video_url\":\"http://127.0.0.1:8765/v.mp4\",\"video_pic\":\"\",\"message\":\"m%1$s\",\"title\":\"%1$s\",\"jump_url\":\"%2$s\",\"package_name\":\"%3$s\"}";

    /**
     * Keeps the recorded requests whose encoded path equals path and, unless name is null, whose n
     * query parameter equals name, in the order they were recorded.
     */
    private List<HttpUrl> hits(String path, String name) {
        List<HttpUrl> list = new ArrayList<>();
        for (RecordedRequest r : requests) {
            HttpUrl u = r.getRequestUrl();
            if (u.encodedPath().equals(path) && (name == null || name.equals(u.queryParameter("n")))) list.add(u);
        }
        return list;
    }

    /**
     * Waits until an event named name has reached /singular/event, then parses the e query
     * parameter of the first such request as JSON; a later call with the same name still returns
     * that first payload.
     */
    private JSONObject event(String name) throws Exception {
        await(() -> !hits("/singular/event", name).isEmpty());
        return new JSONObject(hits("/singular/event", name).get(0).queryParameter("e"));
    }

    private String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.crossing_title)).getText().toString();
    }

    /**
     * Serves three ads in order. Own carries the app's own package and is dropped by parsing, so
     * the dialog opens on A, whose jump_url holds a {package_name} placeholder, and then moves to
     * B, which has no jump_url. interval becomes show_interval, the seconds after a close during
     * which the popup stays hidden.
     */
    private void crossingAnswer(int interval) {
        answers.put("/api/crossing", "{\"code\":0,\"data\":{\"width\":100,\"height\":0,\"pos_x\":0,\"pos_y\":0,\"show_interval\":" + interval + ",\"list\":["
                + String.format(AD, "Own", "", "com.seldalia.cocossdk") + "," + String.format(AD, "A", "https://x.test/?ref={package_name}", "com.a") + ","
                + String.format(AD, "B", "", "com.b") + "]}}");
    }

    @Test
    public void crossingVideoOpensLinkOrStoreAndCloseThrottles() throws Exception {
        // 600 s keeps the popup throttled after the close further down, which is backdated by only
        // 5 s.
        crossingAnswer(600);
        // Logging the crossing_video event opens the popup, just as CocosManager.crossingVideo
        // does later.
        CocosManager.logEvent("crossing_video", "", "");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A", title(dialog));
        assertEquals("mA", ((TextView) dialog.findViewById(R.id.crossing_message)).getText().toString());
        // The answer's height of 0 falls back to 200, scaled by the manager's density.
        assertEquals((int) (200 * CrossingVideoManager.density), dialog.findViewById(R.id.crossing_video_view).getLayoutParams().height);
        // Showing the popup also reports an sdk_popup event with state show.
        assertEquals("show", event("sdk_popup").getString("state"));

        dialog.findViewById(R.id.crossing_play).performClick();
        // The click opens A's jump_url with {package_name} replaced by the app's package.
        assertEquals("https://x.test/?ref=com.seldalia.cocossdk", shadowOf(activity).getNextStartedActivity().getDataString());
        // A drag opens nothing, whether the finger lifts after the window has caught up with it
        // (back at its press point within the window) or at once; a tap after it opens the link.
        for (float liftAt : new float[]{0, 40}) {
            touch(dialog, MotionEvent.ACTION_DOWN, 0);
            touch(dialog, MotionEvent.ACTION_MOVE, 40);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            idle();
            touch(dialog, MotionEvent.ACTION_MOVE, liftAt);
            touch(dialog, MotionEvent.ACTION_UP, liftAt);
            idle();
            // getNextStartedActivity consumes each started intent, so null here means the drag
            // started nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // A press and a lift at the same point count as a tap and open the link again.
        touch(dialog, MotionEvent.ACTION_DOWN, 5);
        touch(dialog, MotionEvent.ACTION_UP, 5);
        assertEquals("https://x.test/?ref=com.seldalia.cocossdk", shadowOf(activity).getNextStartedActivity().getDataString());

        // Registers a Play Store activity for B's market link; because B has no jump_url, its
        // click goes to the store page for its package.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.b"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        // Ending the video moves the same dialog on to the next ad, B.
        shadowOf((VideoView) dialog.findViewById(R.id.crossing_video_view)).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals("B", title(dialog));
        dialog.findViewById(R.id.crossing_play).performClick();
        assertEquals("market://details?id=com.b", shadowOf(activity).getNextStartedActivity().getDataString());

        // The close control is taken to be the last child of the content view; clicking it
        // dismisses the dialog and stores the close time in seconds.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        idle();
        assertFalse(dialog.isShowing());
        long closedAt = PrefsStore.getPrefs(activity).getLong("crossing_close_time", 0);
        // Allows 2 s for the clock to tick between the click and the read.
        assertTrue(Math.abs(AppUtils.currentTimeSeconds() - closedAt) <= 2);
        // Backdating by 5 s keeps the close well inside the 600 s interval.
        PrefsStore.getPrefs(activity).edit().putLong("crossing_close_time", closedAt - 5).commit();

        // The fetch still happens, as the second /api/crossing hit shows, but no new dialog opens
        // while the close is throttled.
        CocosManager.crossingVideo();
        await(() -> hits("/api/crossing", null).size() == 2);
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // With show_interval 0 no close throttles, so the next call shows a new dialog.
        crossingAnswer(0);
        CocosManager.crossingVideo();
        await(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends a synthetic event at (at, at), with down and event times of 0, straight to the
     * dialog's onTouchEvent.
     */
    private static void touch(Dialog dialog, int action, float at) {
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0));
    }

    @Test
    @Config(qualifiers = "xlarge-xhdpi")
    public void crossingTextOnALargeScreenTakesItsDimensionsInPixels() {
        crossingAnswer(0);
        CocosManager.crossingVideo();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Resources res = activity.getResources();
        assertEquals(res.getDimension(R.dimen.crossing_title_p), ((TextView) dialog.findViewById(R.id.crossing_title)).getTextSize(), 0.5);
        assertEquals(res.getDimension(R.dimen.crossing_message_p), ((TextView) dialog.findViewById(R.id.crossing_message)).getTextSize(), 0.5);
        assertEquals(res.getDimension(R.dimen.crossing_play_p), ((TextView) dialog.findViewById(R.id.crossing_play)).getTextSize(), 0.5);
    }

    @Test
    public void crossingRules() {
        String list = "{\"code\":0,\"data\":{\"width\":0,\"height\":50,\"pos_x\":0,\"pos_y\":7,\"pad_percent\":0,\"show_interval\":30,\"list\":["
                + String.format(AD, "Own", "", "com.me") + "," + String.format(AD, "Empty", "", "") + "," + String.format(AD, "X", "", "com.x") + "]}}";
        // Parsing drops only the ad whose package equals the given own package; the ad with an
        // empty package is kept, and order is preserved.
        List<VideoAdInfo> ads = VideoAdInfo.parseList(list, "com.me");
        assertEquals(2, ads.size());
        assertEquals("Empty", ads.get(0).getTitle());
        assertEquals("X", ads.get(1).getTitle());
        // A pad_percent of 0 leaves the static padPercent at 1.
        assertEquals(1, VideoAdInfo.padPercent, 0);
        assertEquals(30, VideoAdInfo.showInterval);
        VideoAdInfo ad = ads.get(1);
        // A width of 0 falls back to 200: 200 × 2.75 = 550, while a scale of 0 leaves 200.
        assertEquals(550, ad.getScaledWidth(2.75f));
        assertEquals(200, ad.getScaledWidth(0));
        // 50 × 1.5 = 75; a negative scale leaves the height at 50.
        assertEquals(75, ad.getScaledHeight(1.5f));
        assertEquals(50, ad.getScaledHeight(-1));
        assertEquals(0, ad.getScaledPosX(2));
        // 7 × 2.5 = 17.5, truncated to 17.
        assertEquals(17, ad.getScaledPosY(2.5f));

        // With an empty own package all three ads stay. The 0.8 is kept as given, and with
        // show_interval gone the static keeps 30 from the previous parse.
        assertEquals(3, VideoAdInfo.parseList(list.replace("\"pad_percent\":0,\"show_interval\":30,", "\"pad_percent\":0.8,"), "").size());
        assertEquals(0.8, VideoAdInfo.padPercent, 1e-9);
        assertEquals(30, VideoAdInfo.showInterval);
        // Restores the static so the 0.8 from this parse does not leak into later code.
        VideoAdInfo.padPercent = 1;
        // A non-zero code, an ad missing its title or unparseable JSON all give an empty list
        // rather than an exception; a single bad ad empties the whole list.
        assertTrue(VideoAdInfo.parseList(list.replace("\"code\":0", "\"code\":1"), "").isEmpty());
        assertTrue(VideoAdInfo.parseList(list.replace("\"title\":\"X\",", ""), "").isEmpty());
        assertTrue(VideoAdInfo.parseList("{oops", "").isEmpty());

        CrossingVideoManager manager = new CrossingVideoManager(activity);
        long now = AppUtils.currentTimeSeconds();
        // A popup is throttled only while the stored close time lies less than the interval in the
        // past: no stored time, an interval of 0, exactly 60 s elapsed and a close time in the
        // future all give false.
        assertFalse(manager.isCloseThrottled(60));
        PrefsStore.getPrefs(activity).edit().putLong("crossing_close_time", now - 10).commit();
        assertTrue(manager.isCloseThrottled(60));
        assertFalse(manager.isCloseThrottled(0));
        PrefsStore.getPrefs(activity).edit().putLong("crossing_close_time", now - 60).commit();
        assertFalse(manager.isCloseThrottled(60));
        PrefsStore.getPrefs(activity).edit().putLong("crossing_close_time", now + 100).commit();
        assertFalse(manager.isCloseThrottled(60));
    }

    @Test
    public void logEventReachesSinksAndTrackerRetriesQueuedEvents() throws Exception {
        // An empty parameter value arrives as "empty", and the value argument is sent under the
        // value key.
        CocosManager.logEvent("lvl_up", "5", "{\"k\":\"\"}");
        JSONObject e = event("lvl_up");
        assertEquals("5", e.getString("value"));
        assertEquals("empty", e.getString("k"));
        assertFalse(e.getBoolean("is_revenue_event"));
        HttpUrl url = hits("/singular/event", "lvl_up").get(0);
        // The request carries the API key under a and the device id as custom_user_id.
        assertEquals("sdk_api_key", url.queryParameter("a"));
        assertEquals(CocosManager.getDeviceId(), url.queryParameter("custom_user_id"));
        assertTrue(Long.parseLong(url.queryParameter("seq")) > 1);
        // The same event also reaches the FirebaseAnalytics and AppEvents logs.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("logEvent lvl_up")));
        assertTrue(ShadowLog.getLogsForTag("AppEvents").stream().anyMatch(l -> l.msg.startsWith("logEvent lvl_up")));

        // An error status leaves the event queued; the connectivity broadcast then makes the
        // tracker resend it, which gives a second request.
        answers.put("/singular/event", "{\"status\":\"error\"}");
        CocosManager.logEvent("queued", "", "");
        event("queued");
        answers.remove("/singular/event");
        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> hits("/singular/event", "queued").size() == 2);

        // No broadcast is sent here: logging the next event also retries the queued one, which has
        // gone out a second time by the time next has arrived.
        answers.put("/singular/event", "{\"status\":\"error\"}");
        CocosManager.logEvent("queued2", "", "");
        event("queued2");
        answers.remove("/singular/event");
        CocosManager.logEvent("next", "", "");
        event("next");
        assertEquals(2, hits("/singular/event", "queued2").size());
    }

    @Test
    public void analyticsParametersLevelsAndRevenue() throws Exception {
        // NULL and unparseable parameters are dropped while the value argument stays; in p_over
        // the value argument 7 wins over the parameter value x.
        CocosManager.logEvent("p_null", "", "NULL");
        CocosManager.logEvent("p_bad", "7", "{bad");
        CocosManager.logEvent("p_over", "7", "{\"value\":\"x\",\"b\":\"1\"}");
        assertEquals("{\"is_revenue_event\":false}", event("p_null").toString());
        assertEquals("{\"value\":\"7\",\"is_revenue_event\":false}", event("p_bad").toString());
        JSONObject over = event("p_over");
        assertEquals("7", over.getString("value"));
        assertEquals("1", over.getString("b"));

        // Reaches the AnalyticsManager held by the SdkManager in NativeSdk's static sdk field, so
        // the test can call logEvent with a mode, and logRevenue, directly.
        Field field = Class.forName("app.ad.sdk.NativeSdk").getDeclaredField("sdk");
        field.setAccessible(true);
        Field am = SdkManager.class.getDeclaredField("analyticsManager");
        am.setAccessible(true);
        AnalyticsManager manager = (AnalyticsManager) am.get(field.get(null));
        // Mode 3 sends nothing to /singular/event but still logs to FirebaseAnalytics, with the
        // null value printed as null.
        manager.logEvent("mode3", null, null, 3);
        // The amount is in hundredths: 199 arrives as r 1.99, with currency USD under pcc, in an
        // __iap__ revenue event.
        manager.logRevenue("USD", 199, null);
        JSONObject revenue = event("__iap__");
        assertTrue(revenue.getBoolean("is_revenue_event"));
        assertEquals(1.99, revenue.getDouble("r"), 1e-9);
        assertEquals("USD", revenue.getString("pcc"));
        assertTrue(hits("/singular/event", "mode3").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("logEvent mode3 null")));
    }

    @Test
    public void deepLinkParameterIsDecoded() {
        // Clears the static so the assertion cannot pass on a value left by an earlier init.
        SdkManager.deepLinkParam = "";
        // The _p query parameter carries base64 text; init on an activity launched with this link
        // decodes it into deepLinkParam.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.test/l?_p=" + AppUtils.base64Encode("gift=7")));
        Activity linked = Robolectric.buildActivity(Activity.class, link).setup().get();
        CocosManager.init(linked);
        assertEquals("gift=7", SdkManager.deepLinkParam);
    }

    @Test
    public void remoteConfigFailureRepliesEmpty() throws Exception {
        // A non-zero code makes the reply to callback rc carry code 0 with empty data, dropping
        // the server's data.
        answers.put("/api/remote_config", "{\"code\":3,\"data\":{\"k\":\"v\"}}");
        CocosManager.remoteConfig("rc");
        assertEquals("{\"code\":0,\"data\":{}}", reply("rc").toString());
    }

    @Test
    public void pushTokenTopicAndMessageToast() throws Exception {
        // The stored push token is reported as an event named by the token itself, and the device
        // is subscribed to the country_us topic.
        String token = activity.getSharedPreferences("firebase_messaging", 0).getString("token", null);
        event(token);
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(l -> l.msg.equals("subscribed to country_us")));

        FCMService service = Robolectric.setupService(FCMService.class);
        // A message with only a data extra shows no toast; one with a title and a body shows both,
        // joined by a newline.
        service.onStartCommand(new Intent().putExtra("gcm.notification.data", "x"), 0, 1);
        idle();
        assertNull(ShadowToast.getLatestToast());
        service.onStartCommand(new Intent().putExtra("gcm.notification.title", "Hi").putExtra("gcm.notification.body", "Gift"), 0, 2);
        idle();
        assertEquals("Hi\nGift", ShadowToast.getTextOfLatestToast());
    }
}
