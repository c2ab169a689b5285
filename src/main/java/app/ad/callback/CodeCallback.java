package app.ad.callback;

/**
 * Delivers only a numeric code, with no message or payload.
 */
public interface CodeCallback {
    void onCode(int code);
}
