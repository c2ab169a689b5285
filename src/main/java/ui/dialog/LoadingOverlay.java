package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.ad.support.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Shows one spinner over an activity's content. The shared instance is held only weakly, so after
 * it is collected, dismiss sees a fresh instance with no spinner to hide.
 */
public class LoadingOverlay {
    private static WeakReference<LoadingOverlay> instance;
    private ProgressBar progressBar;
    private Handler uiHandler;
    private Runnable timeoutTask;
    private Handler timeoutHandler;

    public static void show(Activity act) {
        getInstance().showOn(act);
    }

    /**
     * On the UI thread, hides any previous spinner first, so that only one is tracked, then adds
     * this one. A 15 s timeout hides it even if dismiss never comes.
     */
    private void showOn(Activity activity) {
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.gravity = Gravity.CENTER;
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLargeInverse);
        // Runs on the UI thread, after the view is added. Message 101 is the hide request sent by
        // sendHideMessage.
        uiHandler = new Handler(activity.getMainLooper(), msg -> {
            if (msg.what == 101) {
                hide();
            }
            return false;
        });
        activity.runOnUiThread(() -> {
            hide();
            progressBar = bar;
            activity.addContentView(progressBar, loadingLayoutParams);
        });
        scheduleTimeout(activity);
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            if (timeoutTask != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
            }
            timeoutHandler = null;
            timeoutTask = null;
        }
    }

    /**
     * Synchronized so that concurrent callers share one instance while it is still reachable.
     */
    private static synchronized LoadingOverlay getInstance() {
        LoadingOverlay loading = null;
        if (instance != null) {
            loading = instance.get();
        }
        if (loading == null) {
            loading = new LoadingOverlay();
            instance = new WeakReference<>(loading);
        }
        return loading;
    }

    /**
     * Only sets the view to GONE; the view stays in the content layout. Clearing the field makes
     * repeated calls do nothing.
     */
    private void hide() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
    }

    public static void dismiss() {
        getInstance().sendHideMessage();
    }


    /**
     * Replaces any pending timeout. The spinner is hidden after 15000 ms (15 s) unless dismiss
     * cancels the timeout first.
     */
    private void scheduleTimeout(Activity activity) {
        cancelTimeout();
        timeoutHandler = new Handler(activity.getMainLooper());
        timeoutTask = this::hide;
        timeoutHandler.postDelayed(timeoutTask, 15000);
    }

    /**
     * The pending timeout is cancelled either way. The hide message is posted once a show has made
     * the UI handler, and it reaches the UI thread after that show's view is added.
     */
    private void sendHideMessage() {
        cancelTimeout();
        if (uiHandler != null) {
            Message message = new Message();
            message.what = 101;
            uiHandler.sendMessage(message);
        }

    }

}
