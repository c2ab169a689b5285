package app.ad.support;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorBuilder {
    /**
     * JSON text {key: value}.
     */
    public static String buildStringField(String key, String value) {
        return field(key, value).toString();
    }

    public static JSONObject buildIntField(String key, int value) {
        return field(key, value);
    }

    /**
     * The message goes under "errMsg", the key EmailActivity reads.
     */
    public static JSONObject buildError(String message) {
        return field("errMsg", message);
    }

    private static JSONObject field(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
