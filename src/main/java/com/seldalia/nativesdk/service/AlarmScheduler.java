package com.seldalia.nativesdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.ad.callback.JsonObjectCallback;
import app.ad.support.PrefsStore;

import org.json.JSONObject;

public class AlarmScheduler {

    /**
     * triggerAt is in seconds from now, so 60 fires about one minute later.
     */
    public static void scheduleAlarm(Context context, long triggerAt, String id, String title, String body, String className, JsonObjectCallback callback) {
        // the unique action of alarm event
        Intent intent = new Intent();
        intent.setAction("com.seldalia.nativesdk.TIMER_ACTION");

        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("class_name", className);

        // just like notification id, it needs to bind with PendingIntent
        int requestCode = PrefsStore.getPrefs(context).getInt(id, 0);
        if (requestCode == 0) {
            requestCode = PrefsStore.getPrefs(context).getInt("alarm_timer_count", 0) + 1;
            PrefsStore.getPrefs(context).edit().putInt(id, requestCode).putInt("alarm_timer_count", requestCode).apply();
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int ret = -1;
        if (alarmManager != null) {
            // RTC_WAKEUP wakes the device. Seconds are turned into milliseconds.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + triggerAt * 1000, pendingIntent);
            ret = 0;
        }
        if (callback != null) {
            // ret is 0 when the alarm was set, and -1 when there is no AlarmManager.
            callback.onJsonObject(ret, new JSONObject());
        }
    }

    public static void cancelAlarm(Context context, String id, JsonObjectCallback callback) {
        Intent intent = new Intent();
        intent.setAction("com.seldalia.nativesdk.TIMER_ACTION");
        int requestCode = PrefsStore.getPrefs(context).getInt(id, 0);
        if (requestCode == 0) {
            if (callback != null)
                callback.onJsonObject(-2, new JSONObject());
            return;
        }
        // PendingIntent matching ignores extras, so the action and request code are enough to find
        // the scheduled alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int ret = -1;
        if (alarmManager != null) {
            alarmManager.cancel(pi);
            ret = 0;
        }
        if (callback != null) {
            callback.onJsonObject(ret, new JSONObject());
        }
    }
}
