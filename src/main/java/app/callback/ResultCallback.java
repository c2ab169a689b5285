/*
 * Callback that receives a CheckResult through onResult.
 */
package app.callback;

public interface ResultCallback {
    void onResult(CheckResult checkResult);
}
