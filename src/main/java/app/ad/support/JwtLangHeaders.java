/*
 * Accept-Language plus a JWT Authorization header; ApiSession.accessToken is copied in at
 * construction, not read on each request.
 */
package app.ad.support;

import android.content.Context;

import java.util.HashMap;

final class JwtLangHeaders extends HashMap<String, String> {
    final Context context;

    JwtLangHeaders(Context context) {
        this.context = context;
        put("Accept-Language", AppUtils.getLanguageCode(context));
        put("Authorization", "JWT " + ApiSession.accessToken);
    }
}
