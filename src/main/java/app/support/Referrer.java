package app.support;

import android.content.Context;

import c.b.a.a.b_2;

/**
 * Reads the install referrer through Play's install-referrer client.
 */
class Referrer {
    static final Logger LOG = Logger.getLogger(Referrer.class.getSimpleName());

    interface Callback {
        void onReferrer(String installReferrer, long clickTimestamp, long installBeginTimestamp,
                        String referrer, long installVersion, long clickTime);

        void onFailure();
    }

    static void start(Context context, Callback callback) {
        b_2 client = b_2.a(context);
        client.a(new ReferrerStateListener(client, callback));
    }
}
