/*
 * Re-exports the library's dimension resource ids under app.ad.sdk so other code can use them
 * without importing R.
 */
package app.ad.sdk;

import com.seldalia.cocossdk.R;

public final class DimenRes {
    public static final int crossing_message_p = R.dimen.crossing_message_p;
    public static final int crossing_play_p = R.dimen.crossing_play_p;
    public static final int crossing_play_start_p = R.dimen.crossing_play_start_p;
    public static final int crossing_title_p = R.dimen.crossing_title_p;
}
