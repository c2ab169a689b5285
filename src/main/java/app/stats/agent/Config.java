/*
 * Holds the stats agent's process-wide static settings: public flags and values that any caller
 * may change, plus device id and session count read from Storage. The first call to getDeviceId or
 * getSessionCount reads Storage and caches the result in a static field. Later calls return that
 * cached copy.
 */
package app.stats.agent;

import android.content.Context;
import android.text.TextUtils;

import app.stats.agent.store.Storage;
import app.stats.common.util.UserAgents;

public class Config {
    /**
     * 当前开发的版本号
     */
    public static final String[] VERSIONS = {"1.5.3", "1.5.3+000"};
    private static String cachedName = null;
    private static String cachedCode = null;
    private static String cachedDeviceId = null;
    public static String sessionId = null;
    public static String userId = null;

    private static int sessionCount = 0;
    public static String referrer = "";
    public static String channel = "";
    public static boolean enabled = true;
    public static boolean debugEnabled = true;
    public static long timeoutMillis = 30000;
    public static boolean offlineMode = false;
    static double[] location = null;

    public static String getUserAgent(Context context) {
        return UserAgents.get(context);
    }

    public static String getDeviceId(Context c) {
        // A null or empty cached id triggers the read, so an empty id from storage is read again
        // on every call.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = Storage.get(c).getDeviceId();
        }
        return cachedDeviceId;
    }

    public static int getSessionCount(Context context) {
        // Zero means not loaded yet, so a stored count of 0 is fetched again on each call.
        if (sessionCount == 0) {
            sessionCount = Storage.get(context).getSessionCount();
        }
        return sessionCount;
    }

    public static double[] getLocation() {
        return location;
    }
}
