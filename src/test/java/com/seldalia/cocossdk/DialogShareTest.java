/*
 * Tests the SDK's dialogs and sharing: dialogs hiding on pause and returning on resume, the
 * support and rating dialogs, the mail, clipboard and store fallbacks, and share intents. It also
 * supplies static helpers that other tests import. clearDialogs empties DialogManager's private
 * list by reflection, shown idles the main looper and returns the latest dialog, and text and
 * click read and press views by IdRes ids. resolvable registers a matching activity for an action
 * and scheme. Until a test calls it, launches of that kind do not resolve, so the SDK's fallback
 * toasts can be checked instead.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.ad.sdk.IdRes;
import app.ad.support.DialogManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogShareTest extends SdkTestBase {
    /**
     * The application package, which is expected in store links, content URIs and the default mail
     * subject.
     */
    static final String PKG = "com.seldalia.cocossdk";

    @Before
    public void forgetDialogs() throws Exception {
        clearDialogs();
    }

    /**
     * Reflection reaches the private dialogs field; emptying it keeps dialogs left by earlier
     * tests out of the pause and resume checks.
     */
    static void clearDialogs() throws Exception {
        Field f = DialogManager.class.getDeclaredField("dialogs");
        f.setAccessible(true);
        ((List<?>) f.get(DialogManager.getInstance())).clear();
    }

    /**
     * Idles first, so dialogs posted to the main looper are shown before the latest one is read.
     */
    static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the yes and no buttons and needs both the label and visibility to match, so a
     * hidden button with the right text is never clicked; if nothing matches, the test fails.
     */
    static void click(Dialog d, String label) {
        for (int id : new int[]{IdRes.yes, IdRes.no}) {
            View b = d.findViewById(id);
            if (label.equals(((TextView) b).getText().toString()) && b.getVisibility() == View.VISIBLE) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Adds an activity named after the scheme, with a filter in the DEFAULT category, because an
     * implicit startActivity only matches filters in that category.
     */
    void resolvable(String action, String scheme) {
        ComponentName c = new ComponentName("app." + scheme, "app." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /**
     * Removes and returns the next intent the activity started, or null when none is left; each
     * call consumes one intent.
     */
    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    String clip() {
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void pauseHidesDialogsResumeShowsThemAndKeepScreenOn() throws Exception {
        CocosManager.support("");
        Dialog d = shown();
        assertTrue(d.isShowing());
        // Pause hides the dialog without dismissing it, and resume shows it again.
        CocosManager.onPause();
        assertFalse(d.isShowing());
        CocosManager.onResume();
        assertTrue(d.isShowing());
        // Once a button has closed the dialog, it stays closed through another pause and resume.
        click(d, "Copy Address");
        CocosManager.onPause();
        CocosManager.onResume();
        assertFalse(d.isShowing());
        // A dialog on another activity that finishes while the SDK is paused is not shown again on
        // resume.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        DialogManager.getInstance().showAlertOnActivity(other, "t", "m");
        Dialog gone = shown();
        CocosManager.onPause();
        other.finish();
        CocosManager.onResume();
        assertFalse(gone.isShowing());
        // keepScreenOn sets FLAG_KEEP_SCREEN_ON on the window of the activity it is given.
        CocosManager.keepScreenOn(other);
        assertTrue((other.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void supportDialogMailsOrCopiesTheAddress() throws Exception {
        resolvable(Intent.ACTION_SENDTO, "mailto");
        CocosManager.support("");
        Dialog d = shown();
        assertEquals("Support", text(d, IdRes.title));
        assertEquals("Need help? Write to us at support@example.org.", text(d, IdRes.message));
        // With a mailto handler, Send Mail starts SENDTO to the default address with the subject
        // Support: and closes the dialog.
        click(d, "Send Mail");
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.org", mail.getDataString());
        assertEquals("Support: ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(d.isShowing());
        // With an explicit address, Copy Address starts nothing and puts the address on the
        // clipboard, with a toast.
        CocosManager.support("me@game.org");
        click(shown(), "Copy Address");
        assertNull(started());
        assertEquals("me@game.org", clip());
        assertEquals("me@game.org\nCopied to the clipboard.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giveMarkingLeadsToFeedbackOrStoreAndFeedbackNeedsAnAddress() throws Exception {
        resolvable(Intent.ACTION_VIEW, "market");
        CocosManager.giveMarking("fb@game.org");
        Dialog d = shown();
        assertEquals("Enjoying the game?", text(d, IdRes.title));
        // Rate opens the market link for this package.
        click(d, "Rate");
        assertEquals("market://details?id=" + PKG, started().getDataString());
        CocosManager.giveMarking("fb@game.org");
        // Not now leads to a Feedback dialog for the given address, with its yes button visible.
        click(shown(), "Not now");
        Dialog fb = shown();
        assertEquals("Feedback", text(fb, IdRes.title));
        assertEquals("Tell us what you think at fb@game.org.", text(fb, IdRes.message));
        assertEquals(View.VISIBLE, fb.findViewById(IdRes.yes).getVisibility());
        // An empty address falls back to a default. A value that is not an e-mail, such as nobody,
        // hides the yes button but can still be copied.
        CocosManager.feedback("");
        assertEquals("Tell us what you think at feedback@example.org.", text(shown(), IdRes.message));
        CocosManager.feedback("nobody");
        Dialog bad = shown();
        assertEquals(View.GONE, bad.findViewById(IdRes.yes).getVisibility());
        click(bad, "Copy Address");
        assertEquals("nobody", clip());
    }

    @Test
    public void mailClipboardAndMarketFallbacks() throws Exception {
        // With no mail handler registered, nothing starts and a toast reports it; an empty address
        // gets its own toast.
        CocosManager.sendMailTo("a@b.co", "");
        assertNull(started());
        assertEquals("No mail app found.", ShadowToast.getTextOfLatestToast());
        CocosManager.sendMailTo("", "s");
        assertEquals("The e-mail address is empty.", ShadowToast.getTextOfLatestToast());
        resolvable(Intent.ACTION_SENDTO, "mailto");
        // Once mailto resolves, an empty subject becomes the package name followed by Feedback!,
        // and a given subject is used as it is.
        CocosManager.sendMailTo("a@b.co", "");
        Intent mail = started();
        assertEquals("mailto:a@b.co", mail.getDataString());
        assertEquals(PKG + " Feedback!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        CocosManager.sendMailTo("a@b.co", "Hi");
        assertEquals("Hi", started().getStringExtra(Intent.EXTRA_SUBJECT));

        // Empty text is refused with a toast instead of being copied.
        CocosManager.clipboardText("");
        assertEquals("Nothing to copy.", ShadowToast.getTextOfLatestToast());
        CocosManager.clipboardText("code-42");
        assertEquals("code-42", clip());

        // The market scheme is preferred, with the https store page used when only that resolves,
        // and a toast is shown when neither resolves.
        CocosManager.openMarket("com.other");
        assertNull(started());
        assertEquals("Could not open the store.", ShadowToast.getTextOfLatestToast());
        resolvable(Intent.ACTION_VIEW, "https");
        CocosManager.openMarket("com.other");
        assertEquals("https://play.google.com/store/apps/details?id=com.other", started().getDataString());
        resolvable(Intent.ACTION_VIEW, "market");
        CocosManager.openMarket("com.other");
        assertEquals("market://details?id=com.other", started().getDataString());
    }

    /**
     * Share intents arrive wrapped in a chooser; this checks the chooser action and returns the
     * inner intent.
     */
    static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareTextWithShortOrLongLink() {
        // The short link is used when it is present, and an empty short link falls back to the
        // long one; the text and the link are joined by a newline.
        CocosManager.share("hi", "http://s.io/a", "http://l.io/b");
        Intent send = shared(started());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hi\nhttp://s.io/a", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share", send.getStringExtra(Intent.EXTRA_SUBJECT));
        CocosManager.share("hi", "", "http://l.io/b");
        assertEquals("hi\nhttp://l.io/b", shared(started()).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithNoLinkSendsTheBuiltStoreLinkWithTheBundledImage() {
        // With no link at all, the SDK builds a store URL from the package and a title parameter,
        // with %20 for the space. It attaches share.png from the external cache directory as image
        // content.
        String store = "https://play.google.com/store/apps/details?id=" + PKG + "&title=Cocos%20SDK";
        CocosManager.share("hi", "", "");
        Intent send = shared(started());
        assertEquals("image/*", send.getType());
        assertEquals("hi\n" + store, send.getStringExtra(Intent.EXTRA_TEXT));
        File file = new File(activity.getExternalCacheDir(), "share.png");
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + PKG + file.getAbsolutePath(), uri.toString());
        assertTrue(file.length() > 0);
        // Empty text with null links sends the store URL alone, with no leading newline.
        CocosManager.share("", null, null);
        assertEquals(store, shared(started()).getStringExtra(Intent.EXTRA_TEXT));
    }
}
