/*
 * Keeps the latest Firebase Cloud Messaging token in a static field and handles incoming pushes.
 * fetchToken asks Firebase for the token and hands a non-empty result to the listener. onNewToken
 * overwrites the cached token whenever Firebase issues a new one. subscribeToCountry joins a
 * per-country topic, and onMessageReceived shows a notification message's title and body as a
 * toast on the current activity.
 */
package com.seldalia.nativesdk.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ad.support.AppUtils;
import app.ad.support.CurrentActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {

    public interface TokenListener {
        void onTokenReceived(String token);
    }

    /**
     * Written both by fetchToken's callback and by onNewToken; whichever writes last wins.
     */
    private static String cachedToken;

    public static void fetchToken(TokenListener listener) {
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        instance.getToken().addOnCompleteListener(task -> {
            // On failure the listener is never called, so callers get no signal apart from the log
            // line.
            if (!task.isSuccessful()) {
                AppUtils.logDebug("FCM getToken failed, Exception: " + task.getException().toString());
                return;
            }
            String token = task.getResult();
            if (!TextUtils.isEmpty(token)) {
                cachedToken = token;
                if (listener != null)
                    listener.onTokenReceived(cachedToken);
                AppUtils.logDebug("user token: " + cachedToken);
            }
        });
    }

    public static void subscribeToCountry(String isoCountry) {
        if (TextUtils.isEmpty(isoCountry))
            return;
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        // Topic names are lowercased, so "US" subscribes to country_us.
        instance.subscribeToTopic("country_" + isoCountry.toLowerCase()).addOnCompleteListener(task -> {
            if (!task.isSuccessful())
                AppUtils.logDebug("FCM subscribeTopic fail");
            else
                AppUtils.logDebug("FCM subscribeTopic success");
        });
    }

    @Override
    public void onNewToken(String token) {
        cachedToken = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part and are skipped.
        if (notification != null) {
            String message = notification.getTitle() + "\n" + notification.getBody();
            AppUtils.logDebug("message notification: " + message);
            // onMessageReceived runs off the main thread, so the toast is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> AppUtils.showToast(CurrentActivity.getCurrentActivity(), message));
        }
    }
}
