package app.stats.agent.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The stats agent's kept values. The session count grows by one in each process, when the
 * process first asks for Storage.
 */
public class Storage {
    private static Storage instance;
    private final SharedPreferences prefs;
    private final int sessionCount;

    public static synchronized Storage get(Context context) {
        if (instance == null) instance = new Storage(context.getApplicationContext());
        return instance;
    }

    private Storage(Context context) {
        prefs = context.getSharedPreferences("app_stats", Context.MODE_PRIVATE);
        sessionCount = prefs.getInt("session_count", 0) + 1;
        prefs.edit().putInt("session_count", sessionCount).apply();
    }

    /**
     * A random id, made once and kept.
     */
    public synchronized String getDeviceId() {
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public int getSessionCount() {
        return sessionCount;
    }
}
