/*
 * Static helpers that report device and app details: version name and code, OS version, model,
 * brand, a device identifier and a coarse network type string. getDeviceId first tries the
 * telephony id, then the Android id joined with a serial, and finally a random id. The random
 * values are stored in PrefsStore, so they repeat across calls.
 */
package app.ad.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class DeviceUtils {
    // region device info
    public static String getAppVersionName(Context context) {
        // Stays "" when the package lookup throws; versionName itself may also be null.
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId(Activity activity) {
        // Example: on API 28 with READ_PHONE_STATE granted, the telephony id is tried first; on
        // API 29 and up that step is skipped. If the Android id is empty, any serial is ignored
        // and a random id is used.
        boolean canReadPhoneState =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED;

        String deviceId = "";
        // The telephony device id is read only below Android 10 and with the permission, because
        // later versions restrict it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && canReadPhoneState) {
            if (canReadPhoneState) {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        }

        // add serial
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String serial = "";
            try {
                // On API 26 and up getSerial needs the phone-state permission; older versions read
                // the static field. Any failure leaves serial empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (canReadPhoneState) {
                        serial = Build.getSerial();
                    }
                } else {
                    serial = Build.SERIAL;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The serial is used only together with a non-empty Android id; an empty serial is
            // replaced by a stored 12-character random string.
            if (!TextUtils.isEmpty(androidId)) {
                if (TextUtils.isEmpty(serial)) {
                    serial = getOrCreateRandomSerial(activity, 12);
                }
                deviceId = androidId + serial;
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            // Last resort when neither earlier source gave a value.
            deviceId = getRandomDeviceId(activity);
        }
        return deviceId;
    }

    /**
     * Generated once and stored, so later calls return the same id for as long as the preferences
     * hold it. The result is the 11-character prefix plus 22 random characters.
     */
    private static String getRandomDeviceId(Activity activity) {
        final String store = "RANDOM_DEVICE_ID";
        String randomId = PrefsStore.getPrefs(activity).getString(store, "");
        if (TextUtils.isEmpty(randomId)) {
            randomId = "gamehub_rd_" + generateRandomString(22);
            PrefsStore.getPrefs(activity).edit().putString(store, randomId).apply();
        }
        return randomId;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionCode(Context context) {
        // Returned as text and "0" when the package lookup fails; on API 28 and up
        // getLongVersionCode includes the major part of the version code.
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(appVersionCode);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    // endregion

    // region random string
    private static String getOrCreateRandomSerial(Activity activity, int length) {
        // The key includes the length, so each length keeps its own stored value.
        final String storeKey = "PP_RANDOM_SERIAL_" + length;
        String serial = PrefsStore.getPrefs(activity).getString(storeKey, "");
        if (!TextUtils.isEmpty(serial)) {
            return serial;
        }
        serial = generateRandomString(length);
        PrefsStore.getPrefs(activity).edit().putString(storeKey, serial).apply();
        return serial;
    }

    private static String generateRandomString(int length) {
        // Each character is drawn uniformly from 36 lowercase letters and digits; length 0 gives
        // an empty string.
        final String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
//    endregion

    // region network type. (2g, 3g, 4g, 5g, wifi, none)
    public static String getNetworkType(Context context) {
        // Returns none when no connectivity service or active network exists, when the permission
        // is missing, or when the cellular type is unknown.
        String netType = "none";

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return netType;
        }
        // Wi-Fi is checked before cellular, so a Wi-Fi network that is connected or connecting
        // reports wifi even when mobile data is also up.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return "wifi";
                }
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return netType;
        }
        // Without READ_PHONE_STATE the type stays UNKNOWN and the switch returns none.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (hasPermission) {
            networkType = telephonyManager.getNetworkType();
        }
        // Example: HSPAP maps to 3g, LTE to 4g and NR to 5g.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = "2g";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = "3g";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case 19: // LTE_CA, hidden in the SDK
                netType = "4g";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                netType = "5g";
                break;
            default:
                netType = "none";
                break;
        }
        return netType;
    }
    // endregion
}
