/*
 * Describes the result of an ad operation as an integer code and a message, built from a Google
 * Mobile Ads AdError, from a bare code, or as success. Messages are string resources that
 * ErrorCodeMap assigns to codes, with a fallback text when none resolves.
 */
package ads.events;

import android.content.Context;
import android.text.TextUtils;

import app.ad.support.CurrentActivity;

import com.google.android.gms.ads.AdError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatus {
    private final int code;
    private final String message;
    /**
     * The static block leaves this at the int default 0, which success() reports.
     */
    public static int SUCCESS_CODE;
    public static String SUCCESS_MESSAGE;
    public static int NOT_FINISHED;
    public static int NOT_INITIALIZED;
    public static int ID_EMPTY;
    public static int NOT_EXISTS;
    public static int NOT_LOADED;
    public static int NOT_SHOWN;
    public static int LOADING;
    public static int LIMIT_REACHED;
    public static int SERVER_ERROR;
    public static int INVALID_REQUEST;
    public static int NETWORK_ERROR;
    public static int NO_FILL;
    public static int MEDIATION_NO_FILL;
    public static int APP_ID_MISSING;
    // Initialize static constants
    static {
        SUCCESS_MESSAGE = "OK";
        NOT_FINISHED = -1;
        NOT_INITIALIZED = -2;
        ID_EMPTY = -4;
        NOT_EXISTS = -5;
        NOT_LOADED = -6;
        NOT_SHOWN = -7;
        LOADING = -8;
        LIMIT_REACHED = -9;
        SERVER_ERROR = -10;
        INVALID_REQUEST = 1;
        NETWORK_ERROR = 2;
        NO_FILL = 3;
        APP_ID_MISSING = 8;
        MEDIATION_NO_FILL = 9;
    }
    /**
     * Declared after the static block so ErrorCodeMap reads the assigned constants; placed
     * earlier, every key it puts would still be 0.
     */
    private static final Map<Integer, Integer> ERROR_MESSAGES = new ErrorCodeMap();

    public AdStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static AdStatus fromAdError(AdError error) {
        int code = error.getCode();

        // code 为 0 时替换为服务器错误
        if (code == 0) {
            // The SDK's code 0 would equal SUCCESS_CODE, so it becomes -10 and resolves to the
            // server-error message.
            code = SERVER_ERROR;
        }
        return new AdStatus(code, resolveMessage(code, error.getMessage()));
    }

    public static AdStatus success() {
        return new AdStatus(SUCCESS_CODE, SUCCESS_MESSAGE);
    }

    public String getMessage() {
        return message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The code is stored as text, so -6 is written as "-6".
            json.put("code", String.valueOf(this.code));
            json.put("message", this.message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static AdStatus fromCode(int code) {
        // For an unmapped code such as -3 the message is "Unknown ad error -3".
        return new AdStatus(code, resolveMessage(code, "Unknown ad error " + code));
    }


    private static String resolveMessage(int code, String defaultMessage) {
        Integer resId = ERROR_MESSAGES.get(code);
        Context activity = CurrentActivity.getCurrentActivity();
        String msg = "";
        // A resource is used only when the code is mapped and an activity is current; an empty
        // resolved string also falls back.
        if (resId != null && activity != null) {
            msg = activity.getString(resId);
        }
        return TextUtils.isEmpty(msg) ? defaultMessage : msg;

    }

    public int getCode() {
        return code;
    }

}
