package app.support;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A request to the attribution server. It is queued as JSON text and read back from it.
 */
abstract class BaseRequest {
    private final String type;
    private final long delaySeconds;
    private final ParamMap params = new ParamMap();

    BaseRequest(String type, long delaySeconds) {
        this.type = type;
        this.delaySeconds = delaySeconds;
    }

    public abstract String getPath();

    public abstract Api.ResponseHandler getResponseHandler();

    ParamMap getParams() {
        return params;
    }

    String toText() throws JSONException {
        return new JSONObject().put("type", type).put("delay", delaySeconds)
                .put("params", new JSONObject(params)).toString();
    }

    static BaseRequest fromText(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        if (!"EVENT".equals(json.getString("type")))
            throw new JSONException("unknown request type " + json.getString("type"));
        BaseRequest request = new EventRequest(json.getLong("delay"));
        JSONObject params = json.getJSONObject("params");
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            request.params.put(key, params.getString(key));
        }
        return request;
    }

    @Override
    public String toString() {
        return type + " " + getPath();
    }
}
