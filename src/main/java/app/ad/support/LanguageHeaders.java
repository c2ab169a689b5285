/*
 * Header map that carries only the context's language code as Accept-Language.
 */
package app.ad.support;

import android.content.Context;

import java.util.HashMap;

final class LanguageHeaders extends HashMap<String, String> {
    final Context context;

    LanguageHeaders(final Context ctx) {
        context = ctx;
        put("Accept-Language", AppUtils.getLanguageCode(ctx));
    }
}
