/*
 * Re-exports the library's animation resource ids under app.ad.sdk.
 */
package app.ad.sdk;

import com.seldalia.cocossdk.R;

public final class AnimRes {
    public static final int slide_down_right = R.anim.slide_down_right;
    public static final int slide_up_right = R.anim.slide_up_right;
}
