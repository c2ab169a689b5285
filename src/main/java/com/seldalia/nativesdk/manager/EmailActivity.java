/*
 * Screen where a user enters an email address to claim a reward. onCreate parses the "mail_info"
 * intent extra as JSON and fills in the app name, reward texts and a remote icon, then wires up
 * the submit button and the support logo. Submitting checks the address locally, then sends it
 * through ApiSession behind a loading overlay. A failure shows a tip for three seconds; success
 * opens a dialog that can launch an email app. The submit button stays disabled from the tap until
 * the tip clears or the request succeeds.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.sdk.AnimRes;
import app.ad.sdk.AppResources;
import app.ad.sdk.IdRes;
import app.ad.sdk.LayoutRes;
import ui.dialog.LoadingOverlay;
import app.ad.support.ApiSession;
import app.ad.support.AppUtils;
import app.ad.support.DialogManager;
import app.ad.support.LocaleUpdater;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailActivity extends Activity {

    /**
     * Main-looper handler that owns the delayed tip-clearing task; finish clears it so the task
     * cannot fire after the screen closes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending tip-clearing task, kept so that a newer tip can cancel it.
     */
    private Runnable hideTipTask;
    private ColorStateList defaultTextColors;
    private Button submitButton;

    private void showMailInfo(String gameName, String icon, String title, String mailContent) {
        findViewById(IdRes.back_image_view).setOnClickListener(view -> finish());
        ((TextView)findViewById(IdRes.title1)).setText(gameName);
        if(!TextUtils.isEmpty(icon)) {
            // The icon download runs off the main thread because URL.getContent does network I/O;
            // only setImageBitmap is posted back to the UI thread.
            new Thread(() -> {
                Bitmap bmp;
                try {
                    InputStream in = (InputStream) new URL(icon).getContent();
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bmp != null) {
                        Bitmap roundBitmap = roundCorners(bmp, 30);
                        // A separate final name is needed because the UI lambda below requires an
                        // effectively final value.
                        Bitmap finalBitmap = roundBitmap == null ? bmp : roundBitmap;
                        runOnUiThread(() ->
                                ((ImageView)findViewById(IdRes.game_icon)).setImageBitmap(finalBitmap));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
        ((TextView)findViewById(IdRes.rewarded)).setText(title);
        ((TextView)findViewById(IdRes.description)).setText(mailContent);

        submitButton = findViewById(IdRes.email_address_submit);
        // Captured here, before setSubmitEnabled can ever gray the text, so the original colors
        // can be restored later.
        defaultTextColors = submitButton.getTextColors();
        submitButton.setOnClickListener(view -> submitEmail());
        findViewById(IdRes.contact_logo).setOnClickListener(view -> showSupportDialog());
    }

    private void showSupportDialog() {
        String title = getString(AppResources.support_title);
        String email = getString(AppResources.support_email);
        String msg = getString(AppResources.support_msg);
        // Every "#MAIL#" placeholder in the message is replaced with the support address.
        if (msg.contains("#MAIL#")) {
            msg = msg.replace("#MAIL#", email);
        }
        String yes = getString(AppResources.support_button_yes);
        String no = getString(AppResources.support_button_no);
        // The first action opens a mail composer to the support address and the second copies the
        // address to the clipboard; both do nothing when the address is empty.
        DialogManager.getInstance().showConfirmDialog(this, title, msg, yes, no, true, () -> {
            if(!TextUtils.isEmpty(email)) {
                SdkManager.sendMail(this, email, "Support: ");
            }}, () -> {
                if(!TextUtils.isEmpty(email)) {
                    SdkManager.copyToClipboard(this, email);
                }
        });
    }

    public void loadMailInfo(JSONObject json) {
        // optString returns "" for missing keys, so an absent or unparsable extra still shows the
        // screen, with blank texts and no icon download.
        String gameName = json.optString("appName");
        String icon = json.optString("itemPic");
        String title = json.optString("rewardTitle");
        String mailContent = json.optString("rewardDesc");
        // When called from onCreate this is already the UI thread, so showMailInfo runs
        // immediately; from another thread it is posted.
        runOnUiThread(() -> showMailInfo(gameName, icon, title, mailContent));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new touch-down clears focus from the email field whenever it holds focus.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                EditText emailInput = findViewById(IdRes.email_address_input);
                if(emailInput.hasFocus()) emailInput.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // A null token removes every pending callback, including the tip-clearing task.
        handler.removeCallbacksAndMessages(null);
        overridePendingTransition(0, AnimRes.slide_down_right);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUpdater.applySavedLocale(this);
        setContentView(LayoutRes.email_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String mailInfo = getIntent().getStringExtra("mail_info");
        // Starts as an empty object, so a missing or malformed extra still leaves a usable,
        // non-null json.
        JSONObject json = new JSONObject();
        if(mailInfo != null) {
            try {
                json = new JSONObject(mailInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loadMailInfo(json);
        // Only the presence of the key matters, not its value.
        if(json.has("orientation_landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void showSubmitSuccess() {
        String title = getString(AppResources.email_submit_success);
        String message = getString(AppResources.email_submit_message);
        String noString = getString(AppResources.email_submit_no);

        // The dialog is not cancelable. The first action opens an email app if one resolves and
        // shows a toast otherwise, finishing the screen either way; the second action just
        // finishes.
        DialogManager.getInstance().showConfirmDialog(this,
            title,
            message,
            "gone",
            noString,
                false,
                () -> {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        AppUtils.showToast(this, getString(AppResources.mail_error));
                    }
                    finish();
        }, this::finish);
    }

    private synchronized void showTip(String text) {
        // Cancels the earlier timer so the new tip gets a full 3000 ms and the older task cannot
        // clear it early.
        if (hideTipTask != null) {
            handler.removeCallbacks(hideTipTask);
            hideTipTask = null;
        }
        TextView textView = findViewById(IdRes.tips_text);
        textView.setText(text);
        // Clearing the tip is also what re-enables the submit button after a failed check or
        // request.
        hideTipTask = () -> {
            textView.setText("");
            setSubmitEnabled(true);
        };
        handler.postDelayed(hideTipTask, 3000);
    }

    private void submitEmail() {
        // Disabled first so a second tap cannot start another submission. Each path below
        // re-enables it, either through showTip's delayed task or on success.
        setSubmitEnabled(false);
        String address = ((EditText)findViewById(IdRes.email_address_input)).getText().toString();
        // Only checks for non-empty text containing "@": "a@" passes, while "abc" fails.
        if(TextUtils.isEmpty(address) || !address.contains("@")) {
            showTip(getString(AppResources.email_address_invalid));
            return;
        } else {
            String forbiddenString = getString(AppResources.email_forbidden_address);
            if (!TextUtils.isEmpty(forbiddenString)) {
                for(String forbidden : forbiddenString.split(",")) {
                    forbidden = forbidden.trim();
                    if (address.contains(forbidden)) {
                        showTip(String.format(getString(AppResources.email_forbidden_message), forbidden));
                        return;
                    }
                }
            }
        }
        LoadingOverlay.show(this);
        // The result callback may arrive on another thread, so the UI work is posted back to the
        // UI thread.
        ApiSession.submit(this, address, (success, result) ->
            runOnUiThread(() -> {
                LoadingOverlay.dismiss();
                if(!success) {
                    // Falls back to "unknown error" when the result has no errMsg.
                    showTip(result.optString("errMsg", "unknown error"));
                    return;
                }
                else {
                    setSubmitEnabled(true);
                    showSubmitSuccess();
                }
            })
        );
    }

    /**
     * Returns a same-size ARGB_8888 copy with corners of radius pixels on both axes, or null for a
     * null input.
     */
    public static Bitmap roundCorners(Bitmap bitMap, int pixels) {
        if (bitMap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitMap.getWidth(), bitMap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitMap.getWidth(), bitMap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so the area outside the rounded rectangle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, using its alpha
        // as a mask; only the shape's coverage carries into the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitMap, rect, rect, paint);
        return output;
    }

    private void setSubmitEnabled(boolean enabled) {
        // Does nothing before showMailInfo has assigned the button.
        if(submitButton == null) return;
        if(!enabled) {
            submitButton.setEnabled(false);

            // use color to simulate gray effect
            submitButton.setTextColor(0xffc1c1c1);
        } else {
            submitButton.setEnabled(true);
            if(defaultTextColors != null) submitButton.setTextColor(defaultTextColors);
        }
    }
}
