package app.ad.support;

import android.app.Activity;

import app.ad.sdk.AppResources;

import com.seldalia.nativesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

public class ReportSender {
    /**
     * Posts the start report off the UI thread; the answer is only logged.
     */
    public static void reportAsync(Activity activity, String extra) {
        Map<String, String> form = new HashMap<>();
        form.put("packageName", SdkManager.packageName);
        form.put("deviceId", SdkManager.deviceId);
        form.put("version", SdkManager.appVersion);
        form.put("info", AppUtils.getDeviceInfo(activity));
        form.put("extra", extra);
        ApiSession.post(activity.getString(AppResources.api_url_report), form, new HashMap<>(),
                (success, response) -> AppUtils.logDebug("report: " + response));
    }
}
