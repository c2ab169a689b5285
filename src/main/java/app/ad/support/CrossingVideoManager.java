/*
 * setAds or show binds an ad to the dialog on the UI thread in a fixed order: text, creating the
 * dialog on first use, then video, the close button, and window placement with playback. When a
 * video completes, adIndex advances and setAds(null) shows the next entry from the stored array in
 * the same dialog. Drag offsets and the close time are saved in preferences. isCloseThrottled
 * reads that close time, so a caller can wait before showing again.
 */
package app.ad.support;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.ad.sdk.AppResources;
import app.ad.sdk.DimenRes;
import app.ad.sdk.DrawableRes;
import app.ad.sdk.IdRes;
import app.ad.sdk.LayoutRes;
import app.ad.sdk.StyleRes;
import ui.dialog.DraggableDialog;
import app.ad.model.VideoAdInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows one video ad at a time in a draggable, non-modal dialog and steps through the ad list as
 * each video completes. density, showsSinceClose and currentAd are static, so all instances share
 * them.
 */
public class CrossingVideoManager {
    private final Activity activity;
    /**
     * Evaluated once; when true, the video size and start offset are multiplied by
     * VideoAdInfo.padPercent and the larger _p dimension resources are used for text.
     */
    private final boolean isPad;
    private DraggableDialog dialog;
    /**
     * Static and overwritten by every constructor through readScreenMetrics.
     */
    public static float density = 1;
    private VideoView videoView;
    /**
     * ads changes only when setAds gets a non-null argument. adIndex wraps to 0 after the last ad
     * and is not reset when a new array arrives, so a shorter new array can leave it past the end.
     */
    private VideoAdInfo[] ads;
    private int adIndex = 0;
    /**
     * Reset to 0 when the dialog is closed and incremented on each showDialog that reaches
     * playback.
     */
    private static int showsSinceClose = 0;
    private static VideoAdInfo currentAd;
    private int screenWidth;
    private int screenHeight;
    /**
     * Written on a background thread by the picture download and read on the UI thread in pause
     * and the posted update.
     */
    private Drawable cachedPicture;
    /**
     * Preference keys for the drag offset in pixels and for the close time in seconds from
     * AppUtils.currentTimeSeconds.
     */
    private final String moveXKey = "crossing_move_x";
    private final String moveYKey = "crossing_move_y";
    private final String closeTimeKey = "crossing_close_time";
    /**
     * True from the moment show is called, before the posted UI work runs, until dismissDialog.
     */
    private boolean shown = false;

    public CrossingVideoManager(Activity activity) {
        this.activity = activity;
        this.isPad = AppUtils.isLargeScreen(this.activity);
        readScreenMetrics();
    }

    /**
     * Must run after bindDialogText has created the dialog. An empty video URL or a failing
     * setVideoURI returns early, leaving videoView set but without size, placeholder or listeners.
     */
    private void setupVideo(VideoAdInfo adInfo) {
        if (dialog == null) {
            AppUtils.logDebug("Crossing Video VideoView not init");
            return;
        }
        videoView = dialog.findViewById(IdRes.crossing_video_view);
        final String videoUrl = adInfo.getVideoUrl();
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        try {
            videoView.setVideoURI(Uri.parse(videoUrl));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Example: width 300 at density 2 gives 600; on a large screen with padPercent 1.5 it
        // becomes 900, and the compound multiply truncates back to int.
        int width = adInfo.getScaledWidth(density);
        int height = adInfo.getScaledHeight(density);
        if (isPad) {
            width *= VideoAdInfo.padPercent;
            height *= VideoAdInfo.padPercent;
        }
        // Sizes are written into the existing layout params and take effect at the next layout
        // pass.
        videoView.getLayoutParams().width = width;
        videoView.getLayoutParams().height = height;

        // images
        videoView.setBackgroundResource(DrawableRes.video_logo);
        // A placeholder background is set first; the download below and the rendering-start
        // listener replace it later.
        final String videoPic = adInfo.getPicUrl();
        if (!TextUtils.isEmpty(videoPic)) {
            // The download runs on a new thread because Android forbids network access on the main
            // thread. The view update is posted back to the UI thread and skipped if a dismiss
            // cleared videoView. Only IOException is caught.
            new Thread(() -> {
                try {
                    InputStream in = (InputStream) new URL(videoPic).getContent();
                    cachedPicture = Drawable.createFromStream(in, "src");
                    in.close();
                    activity.runOnUiThread(() -> {
                        if (videoView != null) {
                            videoView.setBackground(cachedPicture);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }

        // media player
        videoView.setOnPreparedListener(mp -> mp.setOnInfoListener((mediaPlayer, what, extra) -> {
            // Clears the background once the first frame renders, so the placeholder or picture no
            // longer shows over the video.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (videoView != null) {
                    videoView.setBackgroundColor(0);
                }
            }
            return true;
        }));
        videoView.setOnCompletionListener(mp -> {
            // Example: with 3 ads, index 2 wraps to 0 and index 0 moves to 1; setAds(null) then
            // shows that entry in the same dialog.
            int size = ads.length;
            if (size > 0) {
                if (adIndex < (size - 1)) {
                    adIndex++;
                } else {
                    adIndex = 0;
                }
                setAds(null);
            }
        });
    }

    // region screen
    private void readScreenMetrics() {
        // On API 17 and up the real size includes system bars such as the navigation bar; older
        // versions fall back to the usable size.
        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
            display.getRealMetrics(metrics);
        } else {
            display.getSize(size);
            display.getMetrics(metrics);
        }
        screenWidth = size.x;
        screenHeight = size.y;
        // Written to the static field, so every instance uses the density read by the most recent
        // constructor.
        density = metrics.density;
        AppUtils.logDebug("screen w: " + screenWidth + " screen h: " + screenHeight + " density: " + density);
    }
    // endregion

    private void dismissDialog() {
        if (dialog != null) {
            // The listener is installed just before dismiss so playback stops and videoView is
            // cleared when the dismiss completes. The close time saved below is what
            // isCloseThrottled compares against.
            dialog.setOnDismissListener(dialogInterface -> {
                if (videoView != null) {
                    videoView.stopPlayback();
                    videoView = null;
                }
            });
            dialog.dismiss();
            // Nulling dialog makes the next show build a fresh dialog and a new close image.
            dialog = null;
            showsSinceClose = 0;
            PrefsStore.getPrefs(this.activity).edit().putLong(closeTimeKey, AppUtils.currentTimeSeconds()).apply();
        }
        shown = false;
    }

    private void addCloseButton() {
        if (dialog == null) {
            AppUtils.logDebug("Crossing Video DragDialog not init");
            return;
        }
        // The dialog is reused for the next ad and keeps the close image it got first.
        if (dialog.getWindow().getDecorView().findViewWithTag("close") != null) return;
        // Size and margin come from string resources parsed as integers and used as raw pixels, so
        // a non-numeric value throws NumberFormatException.
        ImageView close = new ImageView(activity);
        close.setTag("close");
        close.setImageResource(DrawableRes.close);
        int closeWidth = Integer.parseInt(activity.getString(AppResources.crossing_close_width));
        int closeHeight = Integer.parseInt(activity.getString(AppResources.crossing_close_height));
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(closeWidth, closeHeight, Gravity.END | Gravity.TOP);
        int margin = Integer.parseInt(activity.getString(isPad ? AppResources.crossing_close_margin_p : AppResources.crossing_close_margin));
        frameParam.rightMargin = margin;
        frameParam.topMargin = margin;
        dialog.addContentView(close, frameParam);
        // Clicking the close image runs dismissDialog, which saves the close time and resets the
        // show count.
        close.setOnClickListener(view -> dismissDialog());
    }

    /**
     * Reads the static currentAd, so it opens whichever ad any instance showed last; it does
     * nothing before the first show.
     */
    final void onAdClicked() {
        if (currentAd == null) {
            return;
        }
        openAd(currentAd.getPackageName(), currentAd.getJumpUrl());
    }

    /**
     * Restores the cached picture so the paused view shows the still image. hide keeps the dialog,
     * so resume can show it again.
     */
    public void pause() {
        if (videoView != null) {
            videoView.pause();
            if (cachedPicture != null) {
                videoView.setBackground(cachedPicture);
            }
        }
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void resume() {
        // Nothing to restore when both are null, for example after a dismiss has finished.
        if (dialog == null && videoView == null) return;
        // Posting to the main looper with delay 0 runs the work on the UI thread after the current
        // message, even when resume is called from another thread.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    if (dialog != null && AppUtils.isActivityAlive(activity)) {
                        dialog.show();
                    }
                    if (videoView != null) {
                        videoView.start();
                    }
                }, 0);
    }

    /**
     * Passing null reshows ads[adIndex] from the stored array. If no array was ever set or adIndex
     * is past the end, nothing is shown.
     */
    public void setAds(VideoAdInfo[] ads) {
        if (ads != null) {
            this.ads = ads;
        }
        if (this.ads != null && adIndex < this.ads.length) {
            show(this.ads[adIndex]);
        }
    }

    // fill texts
    private void bindDialogText(VideoAdInfo adInfo) {
        if (dialog == null) {
            // dialog
            dialog = new CrossingDragDialog(this, activity, StyleRes.DragDialog);
            dialog.setSizeLimit(screenWidth, screenHeight);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutRes.crossing_video);
            // not dismiss
            dialog.setCanceledOnTouchOutside(false);
            // Back presses and outside touches do not close the dialog; closing goes through the
            // close image.
            dialog.setCancelable(false);
        }

        // title
        TextView title = dialog.findViewById(IdRes.crossing_title);
        title.setText(adInfo.getTitle());
        // On large screens, text sizes come in pixels from the _p dimension resources.
        if (isPad) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.crossing_title_p));
        }

        // message
        TextView message = dialog.findViewById(IdRes.crossing_message);
        message.setText(adInfo.getMessage());
        if (isPad) {
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.crossing_message_p));
        }

        // play button
        Button playButton = dialog.findViewById(IdRes.crossing_play);
        if (isPad) {
            playButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.crossing_play_p));
            int start = (int) activity.getResources().getDimension(DimenRes.crossing_play_start_p);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) playButton.getLayoutParams();
            // setMarginStart respects right-to-left layouts on API 17 and up; older versions set
            // the left margin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                linearParams.setMarginStart(start);
            } else {
                linearParams.leftMargin = start;
            }
        }
        playButton.setOnClickListener(view -> onAdClicked());
    }

    /**
     * runOnUiThread runs the block at once when called on the UI thread and posts it otherwise.
     * The block reads the static currentAd, so a later show made before the block runs makes it
     * bind the newer ad.
     */
    public void show(VideoAdInfo adInfo) {
        currentAd = adInfo;
        activity.runOnUiThread(() -> {
            // setup and show
            bindDialogText(currentAd);
            setupVideo(currentAd);
            addCloseButton();
            showDialog(currentAd);
        });
        // Set before the UI work finishes, so isShowing is true even if that work returns early.
        shown = true;
    }

    void saveDragPosition(int x, int y) {
        // Called on every offset change; apply writes to storage asynchronously.
        PrefsStore.getPrefs(this.activity).edit().putInt(moveXKey, x).putInt(moveYKey, y).apply();
    }

    private void showDialog(VideoAdInfo adInfo) {
        if (dialog == null) {
            AppUtils.logDebug("Crossing Video DragDialog not init");
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // No dimming and not touch-modal, so touches outside the dialog reach the activity
            // beneath it.
            window.clearFlags(LayoutParams.FLAG_DIM_BEHIND);
            window.setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setGravity(Gravity.START | Gravity.TOP);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            LayoutParams params = window.getAttributes();
            int posX = adInfo.getScaledPosX(density);
            int posY = adInfo.getScaledPosY(density);
            if (isPad) {
                posX *= VideoAdInfo.padPercent;
                posY *= VideoAdInfo.padPercent;
            }
            // A saved drag offset overrides the ad's scaled position, which is only the default
            // until the user has dragged the dialog.
            params.x = PrefsStore.getPrefs(this.activity).getInt(moveXKey, posX);
            params.y = PrefsStore.getPrefs(this.activity).getInt(moveYKey, posY);

            window.setAttributes(params);

            // switch animation
            int xDelta = (screenWidth - videoView.getLayoutParams().width) / 2;
            if (params.x < xDelta) {
                window.setWindowAnimations(StyleRes.DialogAnimationLeft);
            } else {
                window.setWindowAnimations(StyleRes.DialogAnimationRight);
            }
            // Skips show when the dialog is already visible, as when the next ad reuses it, and
            // when AppUtils.isActivityAlive reports false.
            if (!dialog.isShowing() && AppUtils.isActivityAlive(activity)) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Relies on setupVideo having set videoView. showsSinceClose counts shows since the
            // last close.
            videoView.start();
            showsSinceClose++;
            recordShowCount(showsSinceClose);
        }
    }

    /**
     * True only when a close time is saved, interval is positive, and fewer than interval seconds
     * have passed. Example: closed at 1000, now 1030 and interval 60 give true; a clock reading
     * earlier than the close time gives false.
     */
    public boolean isCloseThrottled(int interval) {
        long lastClosedAt = PrefsStore.getPrefs(this.activity).getLong(closeTimeKey, 0);
        if (lastClosedAt <= 0 || interval <= 0) return false;
        long now = AppUtils.currentTimeSeconds();
        return now > lastClosedAt && (now - lastClosedAt) < interval;
    }

    /**
     * Reports the shown flag, not the dialog's visibility, so it stays true while paused.
     */
    public boolean isShowing() {
        return shown;
    }

    public void openAd(String packageName, String url) {
        throw null;
    }

    public void recordShowCount(int count) {
        throw null;
    }
}
