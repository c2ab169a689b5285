/*
 * Callback taking one AdEvent plus the AdStatus that describes its outcome.
 */
package ads.events;

public interface AdEventListener {
    void onEvent(AdEvent event, AdStatus status);
}
