/*
 * Asks the SDK server to shorten a share link under a fixed prefix, then hands the result to a
 * Listener on the UI thread. It always delivers a link: when shortening fails, the listener gets
 * the original one.
 */
package app.ad.support;

import android.app.Activity;

import app.ad.sdk.AppResources;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shortens a share link on the SDK's server under the given prefix.
 */
public class DynamicLinkHelper {
    private final Activity activity;
    private final String prefix;
    private final Listener listener;

    public interface Listener {
        /**
         * On the UI thread: the short link, or the long link when shortening failed.
         */
        void onLink(String shortLink);
    }

    public DynamicLinkHelper(Activity activity, String prefix, Listener listener) {
        this.activity = activity;
        this.prefix = prefix;
        this.listener = listener;
    }

    public void shorten(String link) {
        Map<String, String> form = new HashMap<>();
        form.put("prefix", prefix);
        form.put("link", link);
        // Goes through ApiSession.post with no headers, so it does not depend on a login.
        ApiSession.post(activity.getString(AppResources.api_url_short_link), form, new HashMap<>(), (success, response) -> {
            JSONObject data = success ? response.optJSONObject("data") : null;
            // Falls back to the original link on failure, when "data" is missing, or when
            // "shortLink" is absent.
            String shortLink = data != null ? data.optString("shortLink", link) : link;
            // ApiSession's callback runs on OkHttp's thread, so the result is passed to the UI
            // thread here.
            activity.runOnUiThread(() -> listener.onLink(shortLink));
        });
    }
}
