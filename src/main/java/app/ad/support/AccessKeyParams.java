/*
 * Request parameter map with the app package name from SdkManager and the given access key, which
 * is also kept in a field.
 */
package app.ad.support;

import com.seldalia.nativesdk.manager.SdkManager;

import java.util.HashMap;

final class AccessKeyParams extends HashMap<String, String> {
    final String accessKey;

    AccessKeyParams(final String key) {
        accessKey = key;
        put("packageName", SdkManager.packageName);
        put("accessKey", key);
    }
}
