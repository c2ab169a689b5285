/*
 * Holds load, show and close timeout values, all set to 30 by the constructor and read only
 * through getters; nothing in the class changes them after construction.
 */
package ads.callback;

public class TimeoutConfig {

    private final int defaultTimeout;
    private int loadTimeout;
    private int showTimeout;
    private int closeTimeout;

    public TimeoutConfig() {
        defaultTimeout = 30;
        loadTimeout = 30;
        showTimeout = 30;
        closeTimeout = 30;
    }

    public int getCloseTimeout() {
        return closeTimeout;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public int getShowTimeout() {
        return showTimeout;
    }
}
