package com.seldalia.nativesdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.ad.callback.JsonObjectCallback;
import app.ad.support.PrefsStore;

import org.json.JSONObject;

public class AlarmScheduler {

    /**
     * From Android 12 a PendingIntent must say whether it is mutable; the flag exists from Android 6.
     */
    static final int IMMUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

    /**
     * delaySeconds counts from now, so 60 fires about one minute later.
     */
    public static void scheduleAlarm(Context context, long delaySeconds, String id, String title, String body, String className, JsonObjectCallback callback) {
        // the unique action of alarm event
        Intent intent = new Intent();
        intent.setAction("com.seldalia.nativesdk.TIMER_ACTION");
        // Meant for this app alone, so the receiver its manifest declares gets it from Android 8.
        intent.setPackage(context.getPackageName());

        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("class_name", className);

        // just like notification id, it needs to bind with PendingIntent
        int requestCode = PrefsStore.getPrefs(context).getInt(id, 0);
        if (requestCode == 0) {
            requestCode = PrefsStore.getPrefs(context).getInt("alarm_timer_count", 0) + 1;
            PrefsStore.getPrefs(context).edit().putInt(id, requestCode).putInt("alarm_timer_count", requestCode).apply();
        }
        // An id scheduled again takes the new texts.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int ret = -1;
        if (alarmManager != null) {
            // RTC_WAKEUP wakes the device. Seconds are turned into milliseconds.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000, pendingIntent);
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
        intent.setPackage(context.getPackageName());
        int requestCode = PrefsStore.getPrefs(context).getInt(id, 0);
        if (requestCode == 0) {
            if (callback != null)
                callback.onJsonObject(-2, new JSONObject());
            return;
        }
        // PendingIntent matching ignores extras, so the action, package, request code and flag are
        // enough to find the scheduled alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, IMMUTABLE);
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
