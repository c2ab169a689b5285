package app.ad.callback;

/**
 * Delivers only a number, with no message or payload.
 */
public interface CodeCallback {
    void onCode(int count);
}
