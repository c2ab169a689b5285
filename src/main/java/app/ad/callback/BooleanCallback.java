/*
 * Receives a boxed Boolean outcome, which the type allows to be null, plus a message string.
 */
package app.ad.callback;

public interface BooleanCallback {
    void onBoolean(Boolean ok, String message);
}
