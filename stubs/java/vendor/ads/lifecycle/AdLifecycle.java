// Stand-in for the ad network's activity lifecycle hooks: nothing to pause, resume or close here.
package vendor.ads.lifecycle;

import android.app.Activity;

public class AdLifecycle {
    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static boolean onBackPressed(Activity activity) {
        return false;
    }
}
