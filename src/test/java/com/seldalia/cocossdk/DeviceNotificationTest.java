/*
 * Checks device-level SDK behaviour: the device id, locale and language reporting, vibration, the
 * language dialog and its saved preference, language-code mapping, boolean resource parsing, and
 * local notifications scheduled through AlarmManager. Each test runs on the activity and mock
 * server that SdkTestBase starts. The @Before here then empties the dialog manager's list, so the
 * latest dialog always belongs to the current test. The dialog helpers shown, text and click come
 * from DialogShareTest. Alarms are fired by sending their PendingIntent and then idling, so the
 * receiver's work runs before notifications are read.
 */
package com.seldalia.cocossdk;

import static com.seldalia.cocossdk.DialogShareTest.click;
import static com.seldalia.cocossdk.DialogShareTest.shown;
import static com.seldalia.cocossdk.DialogShareTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import app.ad.sdk.IdRes;
import app.ad.support.AppUtils;
import app.ad.support.DeviceUtils;
import app.ad.support.LocaleUpdater;
import app.ad.support.PrefsStore;

import com.seldalia.nativesdk.manager.EmailActivity;
import com.seldalia.nativesdk.service.AlarmReceiver;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceNotificationTest extends SdkTestBase {

    @Before
    public void forgetDialogs() throws Exception {
        DialogShareTest.clearDialogs();
    }

    /**
     * Reads the first locale of the context's configuration, the one its resources resolve
     * against, to see which locale the SDK applied to a given activity.
     */
    static Locale locale(Context c) {
        return c.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Shadow of the activity's alarm manager, so tests can list and fire the alarms the SDK
     * scheduled instead of waiting for real time.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns every notification currently posted, as the shadow of the application's
     * NotificationManager records them.
     */
    List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Joins title and body with a slash so one assertion checks both, for example Come back/Energy
     * is full.
     */
    static String texts(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void deviceIdLocaleAndVibrate() {
        // The id must exist before init, and it must stay the same after a second init with a new
        // activity.
        String id = CocosManager.getDeviceId();
        assertFalse(id.isEmpty());
        CocosManager.init(Robolectric.buildActivity(Activity.class).setup().get());
        idle();
        assertEquals(id, CocosManager.getDeviceId());
        // With the qualifiers ja-rJP, the locale is reported as ja_JP, the language as ja and the
        // country in lower case as jp.
        assertEquals("ja_JP", CocosManager.getLocale());
        assertEquals("ja", CocosManager.getLanguageCode());
        assertEquals("jp", CocosManager.getCountryCode());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // An empty duration falls back to 150 ms and 40 is used as given; 0 also falls back to
        // 150, so zero counts as no value.
        CocosManager.vibrate("");
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        CocosManager.vibrate("40");
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        CocosManager.vibrate("0");
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void setLangIsStoredOnConfirmAndAppliedOnNextStartAndInEmailForm() {
        // setLang only opens a confirmation dialog; nothing is stored until Change is pressed.
        CocosManager.setLang("zh_hant");
        Dialog d = shown();
        assertEquals("Language", text(d, IdRes.title));
        click(d, "Change");
        assertEquals("Language saved. Restart the game to apply it.", ShadowToast.getTextOfLatestToast());
        // Confirming stores the code under pp_lang_code but leaves the running locale alone, so
        // the language code is still en.
        assertEquals("zh_hant", PrefsStore.getPrefs(activity).getString("pp_lang_code", null));
        assertEquals("en", CocosManager.getLanguageCode());
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // A later init with a new activity applies the saved language and keeps the device's
        // region: zh_hant on en-US yields zh-Hant-US and country us.
        CocosManager.init(next);
        idle();
        assertEquals(Locale.forLanguageTag("zh-Hant-US"), locale(next));
        assertEquals("zh_hant", CocosManager.getLanguageCode());
        assertEquals("us", CocosManager.getCountryCode());
        // Rewriting the preference directly and calling init again is enough to change the
        // reported language; the region stays us.
        PrefsStore.getPrefs(activity).edit().putString("pp_lang_code", "ja").commit();
        CocosManager.init(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("ja", CocosManager.getLanguageCode());
        assertEquals("us", CocosManager.getCountryCode());
        // EmailActivity applies the saved locale when it is created: the preference is ja by then,
        // so the form gets ja-US even though the last applySavedLocale call used en.
        PrefsStore.getPrefs(activity).edit().putString("pp_lang_code", "en").commit();
        LocaleUpdater.applySavedLocale(activity);
        PrefsStore.getPrefs(activity).edit().putString("pp_lang_code", "ja").commit();
        assertEquals(Locale.forLanguageTag("ja-US"), locale(Robolectric.buildActivity(EmailActivity.class).setup().get()));
    }

    @Test
    public void setLangRules() {
        // fr is not a supported code, so confirming it leaves an empty string stored rather than
        // fr.
        CocosManager.setLang("fr");
        click(shown(), "Change");
        assertEquals("", PrefsStore.getPrefs(activity).getString("pp_lang_code", null));
        // Cancel leaves the preference as it was.
        CocosManager.setLang("ja");
        click(shown(), "Cancel");
        assertEquals("", PrefsStore.getPrefs(activity).getString("pp_lang_code", null));
        // A null code opens no new dialog, so the latest dialog is still the previous one.
        Dialog last = ShadowDialog.getLatestDialog();
        CocosManager.setLang(null);
        assertSame(last, shown());
        // With an empty saved code, applySavedLocale changes nothing.
        Locale before = locale(activity);
        LocaleUpdater.applySavedLocale(activity);
        assertEquals(before, locale(activity));
        // Each supported code, once saved and applied, is exactly what getLanguageCode reports.
        for (String code : new String[]{"ja", "zh_hans", "zh_hant", "en"}) {
            PrefsStore.getPrefs(activity).edit().putString("pp_lang_code", code).commit();
            LocaleUpdater.applySavedLocale(activity);
            assertEquals(code, CocosManager.getLanguageCode());
        }
    }

    @Test
    public void languageCodesAndBooleanResources() {
        // The script Hant or the regions TW, HK and MO choose Traditional Chinese, but an explicit
        // Hans script wins over HK. Plain zh and zh-CN give zh_hans. Other languages, such as ko
        // or even fr in TW, fall back to en.
        String[][] cases = {{"zh-TW", "zh_hant"}, {"zh-HK", "zh_hant"}, {"zh-MO", "zh_hant"}, {"zh-Hant", "zh_hant"},
                {"zh-Hans-HK", "zh_hans"}, {"zh-CN", "zh_hans"}, {"zh", "zh_hans"}, {"ja", "ja"}, {"ko-KR", "en"}, {"fr-TW", "en"}};
        for (String[] c : cases) {
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            config.setLocale(Locale.forLanguageTag(c[0]));
            // The input tag is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], AppUtils.getLanguageCode(activity.createConfigurationContext(config)));
        }
        // Boolean resources are read as text: yes and on match in any case, while true, 1, empty,
        // no and near misses such as yess are false.
        for (String v : new String[]{"yes", "YES", "On"}) assertTrue(v, bool(v));
        for (String v : new String[]{"true", "1", "", "no", "yess"}) assertFalse(v, bool(v));
    }

    /**
     * Wraps the activity so that every string resource lookup returns value. The id 1 then does
     * not matter, so only the text parsing of getBooleanResource is tested.
     */
    boolean bool(String value) {
        Resources base = activity.getResources();
        Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return value;
            }
        };
        return AppUtils.getBooleanResource(new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return res;
            }
        }, 1);
    }

    @Test
    public void deviceIdIsKept() {
        // Without an Android id, the SDK makes an id and keeps it, so a different activity gets
        // the same one.
        String random = DeviceUtils.getDeviceId(activity);
        assertEquals(random, DeviceUtils.getDeviceId(Robolectric.buildActivity(Activity.class).setup().get()));
        // Once ANDROID_ID is set, the id is that value followed by 12 lowercase letters or digits,
        // and it stays the same across calls.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        String withAndroidId = DeviceUtils.getDeviceId(activity);
        assertTrue(withAndroidId, withAndroidId.matches("a1b2[a-z0-9]{12}"));
        assertEquals(withAndroidId, DeviceUtils.getDeviceId(activity));
    }

    @Test
    public void alarmFiresNotificationOrAlertWhileResumed() throws Exception {
        // The SDK is paused, so a firing alarm should become a system notification rather than an
        // in-game alert.
        CocosManager.onPause();
        long t0 = System.currentTimeMillis();
        // The delay 60 is in seconds: the trigger time must lie between t0 + 60000 ms and now +
        // 60000 ms.
        CocosManager.addLocalNotification("n1", "Come back", "Energy is full", "60", "daily");
        // Code 0 in the reply to n1 means the alarm was scheduled.
        assertEquals(0, reply("n1").getInt("code"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= t0 + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        alarm.operation.send();
        idle();
        assertEquals(1, notifications().size());
        assertEquals("Come back/Energy is full", texts(notifications().get(0)));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must use a channel that actually exists on the manager.
        assertNotNull(manager.getNotificationChannel(notifications().get(0).getChannelId()));

        // While the SDK is resumed, the same alarm path shows an alert with the title, the message
        // and no second button. It posts no notification, so the list still holds only the first
        // one.
        CocosManager.onResume();
        CocosManager.addLocalNotification("n2", "Gift", "Open it", "5", "gift");
        reply("n2");
        alarms().getNextScheduledAlarm().operation.send();
        Dialog alert = shown();
        assertEquals("Gift", text(alert, IdRes.title));
        assertEquals("Open it", text(alert, IdRes.message));
        assertEquals(View.GONE, alert.findViewById(IdRes.no).getVisibility());
        assertEquals(1, notifications().size());
        assertEquals("Come back/Energy is full", texts(notifications().get(0)));
    }

    @Test
    public void alarmIdsKeepTheirOwnRequestCodesAndCancelAlone() throws Exception {
        // Two alarms with the ids ida and idb get distinct PendingIntent request codes, so neither
        // replaces the other.
        CocosManager.onPause();
        CocosManager.addLocalNotification("a", "A", "a body", "10", "ida");
        CocosManager.addLocalNotification("b", "B", "b body", "20", "idb");
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        int codeA = shadowOf(set.get(0).operation).getRequestCode();
        int codeB = shadowOf(set.get(1).operation).getRequestCode();
        assertNotEquals(codeA, codeB);
        // Firing them in reverse order shows that each alarm carries its own title and body.
        set.get(1).operation.send();
        idle();
        assertEquals("B/b body", texts(notifications().get(0)));
        set.get(0).operation.send();
        idle();
        assertEquals("A/a body", texts(notifications().get(0)));

        // Reusing the id ida replaces its alarm rather than adding one, so two alarms are still
        // scheduled. The 5-second alarm fires first and carries the new text.
        CocosManager.addLocalNotification("a2", "A again", "new body", "5", "ida");
        assertEquals(2, alarms().getScheduledAlarms().size());
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        assertEquals("A again/new body", texts(notifications().get(0)));

        // Removing ida leaves only idb's alarm, identified by its request code; an unknown id is
        // answered with code -2.
        CocosManager.removeLocalNotification("r1", "ida");
        assertEquals(0, reply("r1").getInt("code"));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(codeB, shadowOf(alarms().getScheduledAlarms().get(0).operation).getRequestCode());
        CocosManager.removeLocalNotification("r2", "unknown");
        assertEquals(-2, reply("r2").getInt("code"));
    }

    @Test
    public void receiverDropsIncompleteAlarms() {
        CocosManager.onPause();
        // The receiver must drop three intents: one with no action, the one-shot action with only
        // a title, and the repeating action with a title and body but no other extras.
        AlarmReceiver receiver = new AlarmReceiver();
        receiver.onReceive(activity, new Intent());
        receiver.onReceive(activity, new Intent("com.seldalia.nativesdk.TIMER_ACTION").putExtra("title", "t"));
        receiver.onReceive(activity, new Intent("com.seldalia.nativesdk.TIMER_ACTION_REPEATING").putExtra("title", "t").putExtra("body", "b"));
        assertEquals(0, notifications().size());
    }
}
