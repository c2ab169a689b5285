package ads.events;

/**
 * Receives an event name together with its parameters as JSON text.
 */
public interface AdDataListener {
    void onDataReceived(String eventName, String paramsJson);
}
