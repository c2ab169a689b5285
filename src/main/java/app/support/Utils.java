package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    static String getSdkVersion() {
        return SdkConstants.sdkVersion;
    }

    static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * Google Play services' advertising id, looked up by reflection; null where Play services is
     * absent. Blocks, so it must not run on the UI thread.
     */
    public static String getAdvertisingId(Context context) {
        try {
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Empty ids and the all-zero id a user who opted out gets are invalid.
     */
    public static boolean isInvalidId(String id) {
        return isEmpty(id) || id.replace("0", "").replace("-", "").isEmpty();
    }

    /**
     * A random id made once and kept in preferences.
     */
    public static synchronized String getFallbackAdvertisingId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app.support", Context.MODE_PRIVATE);
        String id = prefs.getString("fallback_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("fallback_id", id).apply();
        }
        return id;
    }
}
