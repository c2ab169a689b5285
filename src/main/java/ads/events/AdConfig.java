/*
 * Holds an Android Context and a placement ID, both set once in the constructor and read back
 * through getters.
 */
package ads.events;

import android.content.Context;

public class AdConfig {
    private final String placementId;
    private final Context context;

    public AdConfig(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public Context getContext() {
        return context;
    }
}
