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
     * Holds the last token from either fetchToken or the refresh callback; whichever runs later
     * wins.
     */
    private static String cachedToken;

    public static void fetchToken(TokenListener listener) {
        FirebaseMessaging instance = FirebaseMessaging.a();
        instance.b().a(task -> {
            // A failure is only logged, and the listener is never called.
            if (!task.e()) {
                AppUtils.logDebug("FCM getToken failed, Exception: " + task.a().toString());
                return;
            }
            String token = task.b();
            // An empty token is neither cached nor passed to the listener.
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
        FirebaseMessaging instance = FirebaseMessaging.a();
        // Topic name example: "DE" becomes "country_de".
        instance.a("country_" + isoCountry.toLowerCase()).a(task -> {
            if (!task.e())
                AppUtils.logDebug("FCM subscribeTopic fail");
            else
                AppUtils.logDebug("FCM subscribeTopic success");
        });
    }

    @Override
    public void b(String token) {
        cachedToken = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.w();
        // Data-only messages have no notification part and are ignored.
        if (notification != null) {
            String message = notification.b() + "\n" + notification.a();
            AppUtils.logDebug("message notification: " + message);
            // onMessageReceived runs off the main thread, so the toast is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> AppUtils.showToast(CurrentActivity.getCurrentActivity(), message));
        }
    }
}
