/*
 * Callback that signals completion and carries no result, code or message.
 */
package app.ad.callback;

public interface CompleteCallback {
    void onComplete();
}
