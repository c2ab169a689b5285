/*
 * Callback delivering an integer code with a parsed JSON object response.
 */
package app.ad.callback;

import org.json.JSONObject;

public interface JsonObjectCallback {
    void onJsonObject(int code, JSONObject response);
}
