package app.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks Play's licensing service about this app's licence. Neither that service nor its licence
 * server is part of this build, so the server cannot be reached: the callback always gets
 * ERROR_CONTACTING_SERVER, a refusal, posted to the main looper as the service would answer.
 * Nothing grants a licence.
 */
class LicenseTask {
    private static final Logger LOG = Logger.getLogger(LicenseTask.class.getSimpleName());
    static final int ERROR_CONTACTING_SERVER = 0x101;

    private final Context context;
    private final LicenseChecker.LicenseCallback callback;

    LicenseTask(Context context, LicenseChecker.LicenseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    void execute() {
        LOG.info("licence check for %s: licensing server not reachable", context.getPackageName());
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(ERROR_CONTACTING_SERVER, null, null));
    }
}
