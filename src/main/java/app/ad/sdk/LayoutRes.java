package app.ad.sdk;

import com.seldalia.cocossdk.R;

/**
 * Re-exports the library's layout resource ids under app.ad.sdk.
 */
public final class LayoutRes {
    public static final int crossing_video = R.layout.crossing_video;
    public static final int email_activity = R.layout.email_activity;
    public static final int free_exercise_sure_dialog_layout = R.layout.free_exercise_sure_dialog_layout;
}
