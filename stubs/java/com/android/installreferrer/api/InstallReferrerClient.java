// Stand-in for Play Install Referrer's InstallReferrerClient: startConnection answers (posted) SERVICE_UNAVAILABLE (1),
// as on a device without the store, unless a test gave details with setDetails; then OK (0) and getInstallReferrer()
// returns them.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    private static ReferrerDetails given;
    private ReferrerDetails details;

    public static void setDetails(ReferrerDetails details) {
        given = details;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            details = given;
            listener.onInstallReferrerSetupFinished(details != null ? 0 : 1);
        });
    }

    public boolean isReady() {
        return details != null;
    }

    public void endConnection() {
        details = null;
    }

    /**
     * Without a connection this stub returns null, whereas the real client throws
     * IllegalStateException.
     */
    public ReferrerDetails getInstallReferrer() {
        return details;
    }
}
