/*
 * A non-cancelable confirmation dialog with a title, a message and two buttons. The setters only
 * store values; onCreate inflates the layout, finds the views, copies the values in and wires the
 * buttons, so setter calls after the first show don't reach the views. An optional swap exchanges
 * the buttons' text, color and callbacks.
 */
package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ad.sdk.IdRes;
import app.ad.sdk.LayoutRes;
import app.ad.sdk.StyleRes;

public class ConfirmDialog extends Dialog {
    private NoCallback noCallback;
    private YesCallback yesCallback;
    private String noText;
    private String yesText;
    private TextView titleView;
    private TextView messageView;
    private Button yesButton;
    private Button noButton;
    private String messageText;
    private String titleText;
    private Spanned spannedMessage;
    private boolean buttonsSwapped = false;
    private final Activity owner;

    private void bindClicks() {
        // With buttonsSwapped the yes-id button runs noCallback, matching the no text it shows
        // after applyContent swaps labels. Neither button dismisses the dialog; a callback must.
        yesButton.setOnClickListener(v -> {
            if (buttonsSwapped) {
                if (noCallback != null)
                    noCallback.onClick();
            } else {
                if (yesCallback != null)
                    yesCallback.onClick();
            }
        });
        noButton.setOnClickListener(v -> {
            if (buttonsSwapped) {
                if (yesCallback != null)
                    yesCallback.onClick();
            } else {
                if (noCallback != null)
                    noCallback.onClick();
            }
        });
    }

    private void bindViews() {
        yesButton = findViewById(IdRes.yes);
        noButton = findViewById(IdRes.no);
        titleView = findViewById(IdRes.title);
        messageView = findViewById(IdRes.message);
    }

    /**
     * A null text keeps the earlier text, but the callback is replaced even when null.
     */
    public void setNoButton(String text, NoCallback callback) {
        if (text != null)
            noText = text;
        noCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before bindViews, which finds views in it, and bindViews before
        // applyContent and bindClicks, which use them.
        setContentView(LayoutRes.free_exercise_sure_dialog_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        bindViews();
        applyContent();
        bindClicks();
    }

    public void setYesButton(String text, YesCallback callback) {
        if (text != null)
            yesText = text;
        yesCallback = callback;
    }

    public ConfirmDialog(Activity activity) {
        super(activity, StyleRes.SelfDialogShade);
        this.owner = activity;
    }
    /**
     * A positive dimAmount picks the shaded style and sets that dim level; zero or less uses the
     * plain style with no dim change.
     */
    public ConfirmDialog(Activity activity, float dimAmount) {
        super(activity, dimAmount > 0 ? StyleRes.SelfDialogShade : StyleRes.SelfDialog);
        if (dimAmount > 0) {
            getWindow().setDimAmount(dimAmount);
        }
        this.owner = activity;
    }

    public Activity getActivity() {
        return this.owner;
    }

    private void applyContent() {
        if (titleText != null)
            titleView.setText(titleText);

        // A Spanned message wins over plain text, and LinkMovementMethod makes its link spans
        // clickable.
        if (spannedMessage != null) {
            messageView.setText(spannedMessage);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (messageText != null)
            messageView.setText(messageText);
        if (yesText != null) {
            // The text "gone" hides the button instead of labelling it.
            if (yesText.equals("gone"))
                yesButton.setVisibility(View.GONE);
            else
                yesButton.setText(yesText);
        }
        if (noText != null) {
            if (noText.equals("gone"))
                noButton.setVisibility(View.GONE);
            else
                noButton.setText(noText);
        }
        // Example: yes "OK", no "Cancel", swapped: the yes-id button shows "Cancel" in the no
        // button's color and runs noCallback.
        if (buttonsSwapped) {
            // swap colors
            ColorStateList yesColor, noColor;
            yesColor = yesButton.getTextColors();
            noColor = noButton.getTextColors();
            yesButton.setTextColor(noColor);
            noButton.setTextColor(yesColor);

            // swap text
            CharSequence yesTmp, noTmp;
            yesTmp = yesButton.getText();
            noTmp = noButton.getText();
            yesButton.setText(noTmp);
            noButton.setText(yesTmp);
        }
    }

    public void setMessage(String text) {
        this.messageText = text;
    }

    public void setSpannedMessage(Spanned message) {
        this.spannedMessage = message;
    }

    public void setButtonsSwapped(boolean swap) {
        this.buttonsSwapped = swap;
    }

    /**
     * This takes a String, so a String argument reaches this overload and fills the layout's title
     * view, not the window title set by Dialog.setTitle(CharSequence).
     */
    public void setTitle(String text) {
        this.titleText = text;
    }

    public interface YesCallback {
    	void onClick();
    }

    public interface NoCallback {
    	void onClick();
    }
}
