/*
 * Names the seven ad lifecycle events that AdEventListener receives.
 */
package ads.events;

public enum AdEvent {
    ON_LOADED,
    ON_OPENED,
    ON_FAILED,
    ON_REWARD,
    ON_HIDDEN,
    ON_CLICKED,
    ON_CLOSED,
}
