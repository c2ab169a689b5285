/*
 * Singleton that builds ConfirmDialogs on the UI thread and tracks the open ones in a list.
 * hideAll hides them and showAll shows them again, dropping those whose activity has died. A
 * button click first removes and dismisses its dialog and then runs the callback. The other show
 * methods fill in defaults and end in showCustomDialog.
 */
package app.ad.support;

import android.app.Activity;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import ui.dialog.ConfirmDialog;

/**
 * Shows ConfirmDialogs on their activity's UI thread and keeps the open ones, so they can be
 * hidden while the game is paused and shown again on resume.
 */
public class DialogManager {
    /**
     * One instance, so the list spans every activity that shows dialogs.
     */
    private static final DialogManager instance = new DialogManager();
    private final List<ConfirmDialog> dialogs = new ArrayList<>();

    public static DialogManager getInstance() {
        return instance;
    }

    /**
     * A click dismisses the dialog, then runs its callback; a null callback only dismisses. With
     * html the message goes through Html.fromHtml. "gone" as a label hides that button.
     */
    public void showCustomDialog(Activity activity, String title, String message, String yes, String no,
                                 ConfirmDialog.YesCallback yesCallback, boolean swapped,
                                 ConfirmDialog.NoCallback noCallback, boolean html) {
        // The dialog is built and added to the list on the UI thread, so a caller on another
        // thread returns before the dialog exists.
        activity.runOnUiThread(() -> {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitle(title);
            if (html) {
                dialog.setSpannedMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                dialog.setMessage(message);
            }
            dialog.setButtonsSwapped(swapped);
            dialog.setYesButton(yes, () -> {
                // Removing the dialog before the callback runs keeps a later showAll from bringing
                // it back, even if the callback opens a new dialog.
                dismiss(dialog);
                if (yesCallback != null) yesCallback.onClick();
            });
            dialog.setNoButton(no, () -> {
                dismiss(dialog);
                if (noCallback != null) noCallback.onClick();
            });
            // The dialog is added before show(), so a hideAll that runs after this point covers
            // it.
            dialogs.add(dialog);
            dialog.show();
        });
    }

    public void showConfirmDialog(Activity activity, String title, String message, String yes, String no, boolean swapped,
                                  ConfirmDialog.YesCallback yesCallback, ConfirmDialog.NoCallback noCallback) {
        showCustomDialog(activity, title, message, yes, no, yesCallback, swapped, noCallback, false);
    }

    /**
     * One OK button.
     */
    public void showAlertOnActivity(Activity activity, String title, String message) {
        // Passing "gone" as the no label hides that button, leaving a single OK button that only
        // dismisses.
        showConfirmDialog(activity, title, message, activity.getString(android.R.string.ok), "gone", false, null, null);
    }

    public void showAlert(String title, String message) {
        // Shows the alert on the current activity as reported by CurrentActivity.
        showAlertOnActivity(CurrentActivity.getCurrentActivity(), title, message);
    }

    public void hideAll() {
        for (ConfirmDialog dialog : dialogs) {
            dialog.hide();
        }
    }

    /**
     * Dialogs whose activity has gone are dropped instead of shown.
     */
    public void showAll() {
        // removeIf runs before the loop, so dead dialogs are dropped and never shown.
        dialogs.removeIf(dialog -> !AppUtils.isActivityAlive(dialog.getActivity()));
        for (ConfirmDialog dialog : dialogs) {
            dialog.show();
        }
    }

    private void dismiss(ConfirmDialog dialog) {
        dialogs.remove(dialog);
        dialog.dismiss();
    }
}
