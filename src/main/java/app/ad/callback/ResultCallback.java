package app.ad.callback;

/**
 * Delivers a code with a shop id, a result string and a message.
 */
public interface ResultCallback {
    void onResult(int code, String shopId, String result, String message);
}
