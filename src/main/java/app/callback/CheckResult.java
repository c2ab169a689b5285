/*
 * Holds a key, value and success flag from a check; only key and value have getters.
 */
package app.callback;

public class CheckResult {
    private String key, value;
    private boolean success;

    public CheckResult(String key, String value, boolean success) {
        this.key = key;
        this.value = value;
        this.success = success;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
