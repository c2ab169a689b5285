/*
 * Headers built once at construction, so a later access token change needs a new JwtHeaders
 * instance to take effect.
 */
package app.ad.support;

import android.content.Context;

import java.util.HashMap;

final class JwtHeaders extends HashMap<String, String> {
    final Context context;

    JwtHeaders(Context context) {
        this.context = context;
        put("Accept-Language", AppUtils.getLanguageCode(context));
        put("Authorization", "JWT " + ApiSession.accessToken);
    }
}
