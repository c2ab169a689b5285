package app.support;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.ad.sdk.AppResources;
import app.callback.Event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One tracker session: events go through the on-disk queue and are sent oldest first on a
 * single background thread; what the server does not take stays for the next send.
 */
public class Tracker {
    private static final Logger LOG = Logger.getLogger(Tracker.class.getSimpleName());

    private final Context context;
    private final Event event;
    private final SessionManager sessionManager = new SessionManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ConnectivityListener connectivityListener = () -> executor.execute(this::sendQueue);
    private final Api api;
    private DeviceInfo deviceInfo;
    private FileObjectQueue queue;

    public Tracker(Context context, Event event) {
        this.context = context.getApplicationContext();
        this.event = event;
        api = new Api(this, this.context.getString(AppResources.singular_api_url));
        event.deliverDeepLink();
        executor.execute(() -> {
            deviceInfo = new DeviceInfo(this.context, event);
            try {
                queue = FileObjectQueue.create(this.context, "tracker-events.dat", 10000);
            } catch (Exception e) {
                LOG.error("cannot open the event queue", e);
            }
            sendQueue();
        });
        this.context.registerReceiver(new ReceiverHolder.ConnectivityReceiver(this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Referrer.start(this.context, new Referrer.Callback() {
            @Override
            public void onReferrer(String installReferrer, long clickTimestamp, long installBeginTimestamp,
                                   String installVersion, long installBeginServerTimestamp, long clickServerTimestamp) {
                LOG.info("install referrer: %s", installReferrer);
            }

            @Override
            public void onFailure() {
                LOG.info("install referrer not available");
            }
        });
        LicenseChecker.runCheck(this.context, new LicenseChecker.LicenseCallback() {
            @Override
            public void onResult(int responseCode, String signedData, String signature) {
                LOG.info("licence check: responseCode=%d", responseCode);
            }
        });
    }

    /**
     * Queues an event (extra: its JSON attributes, or null) and sends the queue.
     */
    public void logEvent(String name, String extra) {
        EventRequest.RawEvent rawEvent = new EventRequest.RawEvent(name, extra);
        executor.execute(() -> {
            try {
                EventRequest request = new EventRequest(0);
                request.getParams().putAll(EventRequest.EventBuilder.build(rawEvent, this));
                queue.add(request.toText());
            } catch (Exception e) {
                LOG.error("event not queued: " + rawEvent, e);
            }
            sendQueue();
        });
    }

    private void sendQueue() {
        try {
            String text;
            while ((text = queue.peek()) != null && api.send(BaseRequest.fromText(text))) {
                queue.remove();
            }
        } catch (Exception e) {
            LOG.error("queue not sent; it stays for the next send", e);
        }
    }

    Event getEvent() {
        return event;
    }

    DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    SessionManager getSessionManager() {
        return sessionManager;
    }

    ConnectivityListener getConnectivityListener() {
        return connectivityListener;
    }

    interface ConnectivityListener {
        void onConnected();
    }

    static class SessionManager {
        private final long startTime = Utils.getCurrentTimeMillis();
        private long sequence;

        long getSessionStartTime() {
            return startTime;
        }

        /**
         * One more for each event.
         */
        synchronized long getSequenceNumber() {
            return ++sequence;
        }
    }
}
