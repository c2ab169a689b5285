/*
 * Starts a LicenseTask with the given callback and logs any exception or error thrown while
 * creating or starting it, instead of passing it on.
 */
package app.support;

import android.content.Context;

public class LicenseChecker {
    private static final Logger LOG = Logger.getLogger(LicenseChecker.class.getSimpleName());

    public static void runCheck(Context context, LicenseCallback callback) {
        try {
            LicenseTask task = new LicenseTask(context, callback);
            task.execute();
        } catch (Exception e) {
            LOG.info("Error occurred while trying to run license check", e);
        } catch (Throwable e) {
            LOG.info("Error occurred while trying to run license check", e);
        }
    }

    abstract static class LicenseCallback {
        public abstract void onResult(int responseCode, String signedData, String signature);
    }
}
