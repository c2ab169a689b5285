package app.ad.support;

import android.app.Activity;

import app.ad.sdk.AppResources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * The app's remote config values from the SDK's server.
 */
public class RemoteConfigHelper {
    private final Activity activity;

    public interface Listener {
        /**
         * On the UI thread: the answer's "data" as a map, or null when the fetch failed.
         */
        void onValues(Map<String, Object> data);
    }

    public RemoteConfigHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null listener only fetches.
     */
    public void fetchValues(Listener listener) {
        Request request = new Request.Builder()
                .url(activity.getString(AppResources.api_url_remote_config) + "?package_name=" + activity.getPackageName())
                .build();
        ApiSession.enqueue(request, (success, response) -> {
            AppUtils.logDebug("remote config: " + response);
            if (listener == null) return;
            Map<String, Object> values = null;
            JSONObject data = success ? response.optJSONObject("data") : null;
            if (data != null) {
                values = new HashMap<>();
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, data.opt(key));
                }
            }
            Map<String, Object> result = values;
            activity.runOnUiThread(() -> listener.onValues(result));
        });
    }
}
