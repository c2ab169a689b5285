/*
 * Builds the form parameters for a third-party login: the fixed platform Android, the app package
 * and version from SdkManager, the context's language, the login channel from GoogleLoginManager,
 * and the account's uuid, name and avatar. Every value is read once, at construction. thirdUser
 * must not be null, since its getters are called here, and its extra field is not sent.
 */
package app.ad.support;

import android.content.Context;

import app.ad.model.ThirdUserInfo;

import com.seldalia.nativesdk.manager.GoogleLoginManager;
import com.seldalia.nativesdk.manager.SdkManager;

import java.util.HashMap;

/**
 * Login parameters. deviceId is filled from SdkManager.deviceId, and null user fields are sent as
 * "" through the ThirdUserInfo getters.
 */
final class ThirdLoginParams extends HashMap<String, String> {
    final Context context;
    final ThirdUserInfo thirdUser;

    ThirdLoginParams(final Context context, final ThirdUserInfo thirdUser) {
        this.context = context;
        this.thirdUser = thirdUser;
        put("platform", "Android");
        put("packageName", SdkManager.packageName);
        put("lang", AppUtils.getLanguageCode(context));
        put("version", SdkManager.appVersion);
        put("loginType", GoogleLoginManager.loginChannel);
        put("deviceId", SdkManager.deviceId);
        put("thirdUuid", thirdUser.getUuid());
        put("thirdUserName", thirdUser.getUserName());
        put("thirdUserAvatar", thirdUser.getAvatar());
    }
}
