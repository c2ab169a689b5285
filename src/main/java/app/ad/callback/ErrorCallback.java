package app.ad.callback;

/**
 * Receives an ad call's code (0 on success) and the callback id it was stored under.
 */
public interface ErrorCallback {
    void onError(int code, String callbackId);
}
