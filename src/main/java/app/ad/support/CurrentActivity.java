/*
 * Keeps a weak reference to the last activity passed to setCurrentActivity, so that activity can
 * still be collected; getCurrentActivity returns null if none was set, it was collected, or it is
 * destroyed.
 */
package app.ad.support;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CurrentActivity {
    private static WeakReference<Activity> activityWeakReference;

    public static void setCurrentActivity(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        WeakReference<Activity> reference = activityWeakReference;
        if (reference != null) {
            Activity activity = reference.get();
            if (activity != null && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }
}
