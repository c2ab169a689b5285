/*
 * Callback delivering a success flag together with an AdStatus value.
 */
package app.ad.callback;

import ads.events.AdStatus;

public interface ItemCallback {
    void onItem(boolean ok, AdStatus status);
}
