// Stand-in for Firebase Messaging: a token made once per install (a random UUID kept in SharedPreferences);
// topic subscription succeeds.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    // The real SDK finds the application through its own start-up provider; this asks the platform.
    public static FirebaseMessaging getInstance() {
        try {
            return new FirebaseMessaging((Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return new Task<>(token, null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Only logs and always succeeds; Firebase sends the subscription to its servers, and that
        // task may fail.
        Log.i("FirebaseMessaging", "subscribed to " + topic);
        return new Task<>(null, null);
    }
}
