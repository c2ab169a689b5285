/*
 * Re-exports the library's drawable resource ids under app.ad.sdk.
 */
package app.ad.sdk;

import com.seldalia.cocossdk.R;

public final class DrawableRes {
    public static final int close = R.drawable.close;
    public static final int logo_24 = R.drawable.logo_24;
    public static final int video_logo = R.drawable.video_logo;
}
