package app.ad.callback;

/**
 * Receives a failure as a numeric code and a message.
 */
public interface ErrorCallback {
    void onError(int code, String msg);
}
