/*
 * Handles the result of an install-referrer connection. On success it reads the referrer details
 * and passes them to the Referrer.Callback, and otherwise it reports failure. The install version
 * and server timestamps are passed only when the details class has getInstallVersion, and
 * otherwise they stay null and -1. After any result the client is closed if it is still ready.
 */
package app.support;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

final class ReferrerStateListener implements InstallReferrerStateListener {
    final InstallReferrerClient client;
    final Referrer.Callback callback;

    ReferrerStateListener(InstallReferrerClient client, Referrer.Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        Referrer.LOG.info("onInstallReferrerSetupFinished: responseCode=" + responseCode);
        // 0 reads the referrer, and a failed read reports failure. 1, 2 and 3 report failure. Any
        // other code reaches neither callback method.
        if (responseCode == 0) {
            // The catch also covers exceptions thrown by callback.onReferrer, so onFailure can
            // follow an onReferrer call that threw.
            try {
                readReferrer(client, callback);
            } catch (Exception e) {
                Referrer.LOG.warn("onInstallReferrerSetupFinished: failed to get referrer value");
                callback.onFailure();
            }
        } else if (responseCode == 1) {
            callback.onFailure();
            Referrer.LOG.info("onInstallReferrerSetupFinished: SERVICE_UNAVAILABLE");
        } else if (responseCode == 2) {
            callback.onFailure();
            Referrer.LOG.info("onInstallReferrerSetupFinished: FEATURE_NOT_SUPPORTED");
        } else if (responseCode == 3) {
            callback.onFailure();
            Referrer.LOG.warn("onInstallReferrerSetupFinished: DEVELOPER_ERROR");
        }
        // Runs after every response code, whichever branch ran.
        if (client.isReady()){
            client.endConnection();
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    private void readReferrer(InstallReferrerClient client, Referrer.Callback callback) throws Exception {
        ReferrerDetails referrerDetails = client.getInstallReferrer();
        // -1 stays as the value when the server timestamps are not read.
        long clickServerTimestamp = -1;
        long installBeginServerTimestamp = -1;
        String installVersion = null;
        if (hasInstallVersion(referrerDetails)) {
            installVersion = referrerDetails.getInstallVersion();
            installBeginServerTimestamp = referrerDetails.getInstallBeginTimestampServerSeconds();
            clickServerTimestamp = referrerDetails.getReferrerClickTimestampServerSeconds();
        }
        callback.onReferrer(referrerDetails.getInstallReferrer(),
                referrerDetails.getReferrerClickTimestampSeconds(),
                referrerDetails.getInstallBeginTimestampSeconds(), installVersion, installBeginServerTimestamp, clickServerTimestamp);
    }

    // Checks via reflection whether the details class offers getInstallVersion
    private boolean hasInstallVersion(ReferrerDetails referrerDetails) {
        try {
            // getMethod throws NoSuchMethodException instead of returning null when the method is
            // missing, so the catch is what yields false.
            return referrerDetails.getClass().getMethod("getInstallVersion") != null;
        } catch (Exception e) {
            return false;
        }
    }
}
