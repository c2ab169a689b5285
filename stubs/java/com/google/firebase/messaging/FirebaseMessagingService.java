// Stand-in for Firebase Messaging's service: an Intent the host starts it with is a message; its extras
// (e.g. "gcm.notification.title", "gcm.notification.body") reach onMessageReceived on the main looper.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    /**
     * This stub never calls it, whereas Firebase calls it whenever a new token is issued.
     */
    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        RemoteMessage message = new RemoteMessage(extras == null ? new Bundle() : extras);
        new Handler(Looper.getMainLooper()).post(() -> {
            onMessageReceived(message);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }
}
