/*
 * Static helpers shared across the app: debug and error logging, locale and language detection,
 * MD5 hashing, URL-safe Base64, random strings, activity and screen checks, toasts, process exit
 * and a JSON summary of the device. The public static flags are shared mutable state, and
 * debugLogEnabled gates logDebug. logDebug tags each message with the first stack frame outside
 * this class, found by callerLocation. getDeviceInfo combines DeviceUtils values with
 * getLanguageCode and getLocale.
 */
package app.ad.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public static boolean debugLogEnabled = false;
    public static boolean testMode = false, releaseMode = false, mobileAdsInitialized = false;

    // Returns "Class.method:line" of the first stack frame after the frames of the given class.
    public static String callerLocation(final String className, int index) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        boolean found = false;
        // Every frame visited advances index, including frames before the first match and the
        // first non-matching frame after it. For frames [Thread, AppUtils, AppUtils, Caller] with
        // index 0, the loop breaks with index 3, pointing at Caller; a nonzero start shifts the
        // result by that much. If the class never appears, index runs past the end and an empty
        // string is returned.
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            if (stackTraceElement.getClassName().equalsIgnoreCase(className)) {
                found = true;
            } else if (found) {
                break;
            }
            index++;
        }
        return stackTraceElements.length > index ? stackTraceElements[index].getClassName() + "." + stackTraceElements[index].getMethodName() + ":" + stackTraceElements[index].getLineNumber() : "";
    }

    public static Locale getLocale(Context context) {
        // API 24 and later read the first entry of the locale list; older versions fall back to
        // the single deprecated locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }

    public static boolean isDebuggable(Context context) {
        boolean result = false;
        try {
            int flags = context.getApplicationInfo().flags;
            result = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void logError(String message) {
        Log.e("SAMPLE_STUDIO_ERROR", message != null ? message : "null");
    }

    public static void logDebug(String message) {
        if (!debugLogEnabled) {
            return;
        }
        // Passing this class's name skips the frames of logDebug and callerLocation themselves, so
        // the tag names the code that called logDebug.
        String location = callerLocation(AppUtils.class.getName(), 0);
        location = TextUtils.isEmpty(location) ? "" : "[" + location + "] ";
        Log.e("SAMPLE_STUDIO_LOG", location + (message != null ? message : "null"));
    }

    public static String md5(final String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it; if MD5 is unavailable the empty result stays.
            byte[] bytes = digest.digest(string.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xFF);
                // Pads single-digit bytes, e.g. 0x0a becomes "0a" rather than "a", keeping the
                // digest at 32 hex characters.
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                stringBuilder.append(hex);
            }
            result = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String escapeQuotes(String value) {
        if (value == null) {
            return null;
        }
        // The pattern "\\\\" is the regex for one backslash; no replacement adds a quote or
        // backslash, so the order does not matter and a"b\ becomes a%22b%5C.
        return value.replaceAll("\"", "%22").replaceAll("'", "%27").replaceAll("\\\\", "%5C");
    }

    public static boolean isLargeScreen(Activity activity) {
        // Both large and xlarge size bits pass this comparison.
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String withRandomSuffix(String prefix) {
        // A null or empty prefix yields just the 32 random characters.
        if (TextUtils.isEmpty(prefix)) {
            prefix = "";
        }
        return prefix + randomAlphanumeric(32);
    }

    public static boolean isLandscape(Activity activity) {
        if (!isActivityAlive(activity)) {
            return false;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    public static String base64Encode(String value) {
        // URL-safe alphabet with no padding or line breaks; base64Decode uses the same flags to
        // read it back.
        return Base64.encodeToString(value.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String base64Decode(String value) {
        return new String(Base64.decode(value.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
    }

    public static void showToast(Context context, String message) {
        // A null or non-Activity context shows nothing; runOnUiThread lets callers on any thread
        // show the toast.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> Toast.makeText(activity, message != null ? message : "null", Toast.LENGTH_SHORT).show());
    }

    public static String randomAlphanumeric(int length) {
        // Draws from 62 letters and digits with a fresh Random each call; a length of zero or less
        // gives an empty string.
        Random random = new Random();
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            stringBuilder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return stringBuilder.toString();
    }

    public static void exitApp(Activity activity) {
        activity.finish();
        // The process is killed 800 ms after finish is requested, on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 800);
    }

    public static String getLanguageCode(Context context) {
        String locale = getLocale(context).toString().toLowerCase();
        String normalized;

        // zh_TW_#Hant or zh_HK count as Traditional; an explicit hans script wins over a region,
        // so zh_TW_#Hans or plain zh give zh_hans.
        if (locale.startsWith("zh")) {
            boolean isTraditional = locale.contains("hant")
                    || (!locale.contains("hans") && (locale.contains("tw") || locale.contains("hk") || locale.contains("mo")));

            normalized = isTraditional ? "zh_hant" : "zh_hans";
        } else if (locale.startsWith("ja")) {
            normalized = "ja";
        } else {
            normalized = "en";
        }
        return normalized.toLowerCase();
    }

    public static boolean getBooleanResource(Context context, int resId) {
        String str = context.getString(resId);
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        str = str.toLowerCase();
        // Only yes or on, in any case, count as true; true or 1 give false.
        return str.equals("yes") || str.equals("on");
    }

    /**
     * JSON text of the device, the app's version and network, and the language and country.
     */
    public static String getDeviceInfo(Activity activity) {
        JSONObject info = new JSONObject();
        // A JSONException skips the remaining keys, returning whatever was already put.
        try {
            info.put("model", DeviceUtils.getModel());
            info.put("brand", DeviceUtils.getBrand());
            info.put("osVersion", DeviceUtils.getOsVersion());
            info.put("versionName", DeviceUtils.getAppVersionName(activity));
            info.put("versionCode", DeviceUtils.getAppVersionCode(activity));
            info.put("network", DeviceUtils.getNetworkType(activity));
            info.put("lang", getLanguageCode(activity));
            info.put("country", getLocale(activity).getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
