package ads.events;

/**
 * Receives a data string together with a second value string.
 */
public interface AdDataListener {
    void onDataReceived(String data, String val);
}
