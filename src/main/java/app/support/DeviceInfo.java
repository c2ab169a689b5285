package app.support;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.callback.Event;

/**
 * What the events say of the device and the app; empty where the device has none.
 * The advertising id lookup blocks, so it is made off the UI thread.
 */
class DeviceInfo {
    final String appVersion;
    final String packageName;
    final String platform = "Android";
    final String androidId;
    final String advertisingId;
    final String customUserId;
    final String amazonId;
    final String oaid = "";
    final String imei = "";

    DeviceInfo(Context context, Event event) {
        packageName = context.getPackageName();
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Left empty.
        }
        appVersion = orEmpty(version);
        ContentResolver resolver = context.getContentResolver();
        androidId = orEmpty(Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID));
        String aifa = event.isAdvertisingIdRequested() ? Utils.getAdvertisingId(context) : null;
        advertisingId = Utils.isInvalidId(aifa) ? "" : aifa;
        customUserId = orEmpty(event.getCustomUserId());
        // Fire devices keep their advertising id in the secure settings.
        amazonId = "Amazon".equals(Build.MANUFACTURER)
                ? orEmpty(Settings.Secure.getString(resolver, "advertising_id")) : "";
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
