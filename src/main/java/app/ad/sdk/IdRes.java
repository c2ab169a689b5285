/*
 * Re-exports the library's view ids under app.ad.sdk so code can find views without importing
 * com.seldalia.cocossdk.R. ExampleHost uses yes, no, email_address_input, email_address_submit and
 * tips_text to drive dialogs and the e-mail form.
 */
package app.ad.sdk;

import com.seldalia.cocossdk.R;

public final class IdRes {
    public static final int back_image_view = R.id.back_image_view;
    public static final int contact_logo = R.id.contact_logo;
    public static final int crossing_message = R.id.crossing_message;
    public static final int crossing_play = R.id.crossing_play;
    public static final int crossing_title = R.id.crossing_title;
    public static final int crossing_video_view = R.id.crossing_video_view;
    public static final int description = R.id.description;
    public static final int email_address_input = R.id.email_address_input;
    public static final int email_address_submit = R.id.email_address_submit;
    public static final int game_icon = R.id.game_icon;
    public static final int message = R.id.message;
    public static final int no = R.id.no;
    public static final int rewarded = R.id.rewarded;
    public static final int tips_text = R.id.tips_text;
    public static final int title = R.id.title;
    public static final int title1 = R.id.title1;
    public static final int yes = R.id.yes;
}
