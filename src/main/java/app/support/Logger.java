package app.support;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag; messages are String.format patterns.
 */
class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    void debug(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    void info(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    void warn(String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    void error(String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
