package app.support;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;

/**
 * Reads the install referrer through Play's install-referrer client.
 */
class Referrer {
    static final Logger LOG = Logger.getLogger(Referrer.class.getSimpleName());

    interface Callback {
        void onReferrer(String installReferrer, long clickTimestamp, long installBeginTimestamp,
                        String installVersion, long installBeginServerTimestamp, long clickServerTimestamp);

        void onFailure();
    }

    static void start(Context context, Callback callback) {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new ReferrerStateListener(client, callback));
    }
}
