/*
 * Holds a broadcast receiver that, on any broadcast it gets, checks connectivity and tells the
 * Tracker's connectivity listener only when the device is connected; disconnection broadcasts are
 * logged and otherwise ignored.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReceiverHolder {
    private final static Logger logger = Logger.getLogger(ReceiverHolder.class.getSimpleName());

    static class ConnectivityReceiver extends BroadcastReceiver {
        private final Tracker sdk;

        ConnectivityReceiver(Tracker sdk) {
            this.sdk = sdk;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("onReceive() action=%s ", intent.getAction());
            if (Utils.isConnected(context)) {
                sdk.getConnectivityListener().onConnected();
            }
        }
    }

}
