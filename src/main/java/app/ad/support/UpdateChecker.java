/*
 * Asks the upgrade API on a new background thread whether this package and version code need an
 * update, and shows an update dialog through DialogManager for the answers force and tips. force
 * uses the forced message and passes "gone" as the cancel text instead of the later label; tips
 * uses the normal message with a later button. A failed call, an empty result or any other answer
 * shows nothing and never calls completeCallback; otherwise its onComplete is handed to the
 * dialog.
 */
package app.ad.support;

import android.app.Activity;
import android.text.TextUtils;

import app.ad.callback.CompleteCallback;
import app.ad.sdk.AppResources;

import com.seldalia.nativesdk.service.ApiClient;

public class UpdateChecker {
    private static void showUpdateDialog(Activity activity, Boolean force, CompleteCallback completeCallback) {
        String title = activity.getString(AppResources.new_version_title);
        String message = activity.getString(force ? AppResources.new_version_msg_force : AppResources.new_version_msg);
        String buttonText = activity.getString(AppResources.button_update);
        String cancelText = force ? "gone" : activity.getString(AppResources.button_later);
        DialogManager.getInstance().showCustomDialog(activity, title, message, buttonText, cancelText, completeCallback::onComplete, false, null, true);
    }

    public static void checkUpdate(Activity activity, String packageName, String versionCode, CompleteCallback completeCallback) {
        new Thread(() -> ApiClient.checkUpgrade(activity, packageName, versionCode, (success, result) -> {
            if (success && !TextUtils.isEmpty(result)) {
                AppUtils.logDebug("upgrade check: " + result);
                if (result.equals("force")) {
                    UpdateChecker.showUpdateDialog(activity, true, completeCallback);
                } else if (result.equals("tips")) {
                    UpdateChecker.showUpdateDialog(activity, false, completeCallback);
                }
            }
        })).start();
    }
}
