package app.stats.common.util;

import android.content.Context;

public class UserAgents {
    /**
     * The platform's default user agent.
     */
    public static String get(Context context) {
        return System.getProperty("http.agent");
    }
}
