/*
 * Callback delivering an integer code with a parsed JSON array response.
 */
package app.ad.callback;

import org.json.JSONArray;

public interface JsonArrayCallback {
    void onJsonArray(int code, JSONArray response);
}
