/*
 * Handles the timer broadcasts that AlarmScheduler sends to this package. The repeating action is
 * only logged. The one-shot action needs both the title and body extras. While SdkManager.resumed
 * is set, they appear as an in-app alert; otherwise they appear as a system notification that
 * opens the app's launch activity when tapped.
 */
package com.seldalia.nativesdk.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.ad.sdk.AppResources;
import app.ad.sdk.DrawableRes;
import app.ad.support.DialogManager;
import app.ad.support.AppUtils;

import com.seldalia.nativesdk.manager.SdkManager;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored, which also keeps the equals calls below from
        // running on null.
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("com.seldalia.nativesdk.TIMER_ACTION_REPEATING")) {

            AppUtils.logDebug("AlarmReceiver action repeating");

        } else if (intent.getAction().equals("com.seldalia.nativesdk.TIMER_ACTION")) {

            AppUtils.logDebug("AlarmReceiver action");
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            if (title == null || body == null) {
                AppUtils.logDebug("AlarmReceiver has null");
                return;
            }
            if (SdkManager.resumed) {
                DialogManager.getInstance().showAlert(title, body);
            } else {
                Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // Every notification uses request code 0 and the same launch intent, so all of
                // them share one PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, AlarmScheduler.IMMUTABLE);
                // From Android 8 a notification shows only on a channel that exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                            "alarm", context.getString(AppResources.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                // The channel id must match the "alarm" channel created above.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alarm");
                builder.setSmallIcon(DrawableRes.logo_24);
                builder.setTicker(title);
                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setContentIntent(pendingIntent);
                // Turns off the default sound, vibration and lights. Priority 1 is the high
                // priority that Android versions before channels use in place of channel
                // importance.
                builder.setDefaults(0);
                builder.setAutoCancel(true);
                builder.setPriority(1);
                // Because the id is fixed at 3, a new alarm notification replaces one still on
                // screen instead of stacking.
                NotificationManagerCompat.from(context).notify(3, builder.build());
            }
        }
    }
}
