/*
 * Robolectric test that replays a call file against the SDK, one line per step, and prints what
 * the user would see after each step. The file comes from the "calls" property. Lines starting
 * with "!" simulate platform events such as lifecycle changes, sign-in results, alarms, pushes,
 * clicks, e-mail entry, waits, restarts and store products. Any other line is a static
 * CocosManager method called by reflection with String arguments. After each line, settle() runs
 * the main looper until it is quiet. report() then prints only what changed since the last report:
 * toasts, dialogs, started activities and notifications. The fields hold that last-reported state.
 */
package com.seldalia.example;

import static com.seldalia.example.HostActivity.p;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ad.sdk.IdRes;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.RemoteMessage;
import com.seldalia.cocossdk.CocosManager;
import com.seldalia.nativesdk.manager.EmailActivity;
import com.seldalia.nativesdk.manager.GoogleLoginManager;
import com.seldalia.nativesdk.service.FCMService;

import java.lang.reflect.*;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Runs a call file (-Dcalls=..., format in example/calls.txt) against the SDK as the engine does. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Replaced by restart(), so `a` always refers to the current activity.
     */
    ActivityController<HostActivity> ctl;
    HostActivity a;
    /**
     * Built lazily from `started` on the first !email and reused for later !email lines.
     */
    Activity email;
    /**
     * The last started-activity Intent that report() saw; email() uses it to launch the form.
     */
    Intent started;
    /**
     * The dialog and showing state last printed, so report() prints a dialog only when it or its
     * visibility changes.
     */
    Dialog dialog;
    boolean dialogShown;
    /**
     * The toast count already reported.
     */
    int toasts;
    /**
     * Notifications already printed; the set keeps each one from being printed twice.
     */
    final Set<Notification> notes = new HashSet<>();

    @Test
    public void run() throws Exception {
        if (System.getProperty("log") != null) ShadowLog.stream = System.out;
        String path = System.getProperty("calls", "example/calls.txt");
        ctl = Robolectric.buildActivity(HostActivity.class).setup();
        a = ctl.get();
        settle(0);
        // Each line is a name, then arguments separated by '|', each one trimmed. A literal ""
        // stands for an empty string. For example, `share hi | "" | u` gives the name "share" and
        // the arguments ["hi", "", "u"]. The -1 limit keeps trailing empty fields, so "a|" gives
        // ["a", ""].
        for (String line : Files.readAllLines(Paths.get(path))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int sp = line.indexOf(' ');
            String name = sp < 0 ? line : line.substring(0, sp);
            String[] args = sp < 0 ? new String[0] : line.substring(sp + 1).split("\\|", -1);
            for (int i = 0; i < args.length; i++) args[i] = args[i].trim().equals("\"\"") ? "" : args[i].trim();
            p("call: " + line);
            // By default each line advances 1000 ms of fake time; "!wait 2.5" sets 2500 ms
            // instead.
            long fake = 1000;
            switch (name) {
                case "!pause": ctl.pause(); break;
                case "!resume": ctl.resume(); break;
                case "!back": a.onBackPressed(); break;
                // Reads GoogleLoginManager's private requestCode so that the result is routed as
                // that manager's sign-in answer.
                case "!signin": a.onActivityResult(requestCode(), Activity.RESULT_OK, signIn(args)); break;
                case "!alarm": alarm(); break;
                case "!push": push(args); break;
                case "!click": click(args[0]); break;
                case "!email": email(args[0]); break;
                case "!wait": fake = (long) (Double.parseDouble(args[0]) * 1000); break;
                case "!restart": restart(); break;
                case "!product": product(args); break;
                // Any name without "!" becomes a reflective CocosManager call.
                default: call(name, args);
            }
            settle(fake);
        }
        // Ends with the full teardown lifecycle so the onPause and onDestroy handling is exercised
        // too.
        ctl.pause().stop().destroy();
        settle(0);
    }

    /**
     * Invokes the first public static CocosManager method whose name matches and whose parameters
     * are exactly args.length Strings; overloads with other parameter types are skipped. An
     * exception thrown inside the method is printed rather than failing the test. A non-null
     * return value is printed with "->".
     */
    void call(String name, String[] args) throws Exception {
        for (Method m : CocosManager.class.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == args.length
                    && Arrays.stream(m.getParameterTypes()).allMatch(String.class::equals)) {
                try {
                    Object r = m.invoke(null, (Object[]) args);
                    if (r != null) p("-> " + r);
                } catch (InvocationTargetException e) {
                    p("! threw " + e.getCause());
                }
                return;
            }
        }
        p("! no method " + name + " with " + args.length + " String arguments");
    }

    /** The game's activity goes and a new one starts in the same process (a configuration change, a relaunch). */
    void restart() {
        // The old activity is fully destroyed before the new one is built, so CocosManager sees
        // onDestroy before the new onCreate calls init again.
        ctl.pause().stop().destroy();
        ctl = Robolectric.buildActivity(HostActivity.class).setup();
        a = ctl.get();
    }

    /** Puts a product (type inapp) into the stand-in store's list, as the store's console holds it. */
    static void product(String[] args) throws Exception {
        // The arguments are read in the order id | title | price | micros | currency; the micros
        // value must parse as a long.
        BillingClient.addProduct(new SkuDetails(new JSONObject().put("productId", args[0]).put("type", "inapp").put("title", args[1])
                .put("price", args[2]).put("price_amount_micros", Long.parseLong(args[3]))
                .put("price_currency_code", args[4]).toString()));
    }

    static int requestCode() throws Exception {
        // requestCode is a static field, so reflection reads it with a null receiver.
        Field f = GoogleLoginManager.class.getDeclaredField("requestCode");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** The Intent the account picker returns; no arguments: no account (cancelled). */
    static Intent signIn(String[] args) {
        Intent data = new Intent();
        // Only exactly three arguments fill the account extras; any other count returns an empty
        // Intent.
        if (args.length == 3)
            data.putExtra(GoogleSignIn.EXTRA_ID, args[0]).putExtra(GoogleSignIn.EXTRA_NAME, args[1])
                    .putExtra(GoogleSignIn.EXTRA_PHOTO, args[2]);
        return data;
    }

    void alarm() throws Exception {
        // Fires the PendingIntent of the next scheduled alarm, as if its time had come.
        var next = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        if (next == null) p("! no alarm scheduled");
        else next.operation.send();
    }

    void push(String[] args) {
        Bundle b = new Bundle();
        // Builds the message with the notification title and body keys that RemoteMessage reads.
        b.putString("gcm.notification.title", args[0]);
        b.putString("gcm.notification.body", args[1]);
        // setupService creates the service and runs its onCreate before the message is delivered.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(b));
    }

    void click(String which) {
        // Looks in the dialog last reported by report(). "yes" selects IdRes.yes and any other
        // word selects IdRes.no.
        View b = dialog == null ? null : dialog.findViewById(which.equals("yes") ? IdRes.yes : IdRes.no);
        if (b == null) { p("! no " + which + " button"); return; }
        p("click: " + ((TextView) b).getText());
        b.performClick();
    }

    /** Types the address into the e-mail form (started by emailPage) and submits it. */
    void email(String address) throws Exception {
        // If no activity has been started yet, `started` is still null when the form is built.
        if (email == null) email = Robolectric.buildActivity(EmailActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the last tip goes away
        ((TextView) email.findViewById(IdRes.email_address_input)).setText(address);
        email.findViewById(IdRes.email_address_submit).performClick();
        settle(0);
        // The tip text is printed only when it is non-empty after the submit has settled.
        CharSequence tip = ((TextView) email.findViewById(IdRes.tips_text)).getText();
        if (tip.length() > 0) p("tip: " + tip);
    }

    /** Runs the main looper until the network and posted work are quiet, then reports what shows. */
    void settle(long fakeMs) throws InterruptedException {
        // First advances fakeMs of fake time. Then it keeps idling in real time while the looper
        // has work or the bridge has evaluated new JavaScript. It stops after 800 ms with no
        // change, or after 5 s in total. For example, a network answer that posts work at 300 ms
        // resets `last`, so the loop waits another 800 ms after it.
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        l.idleFor(Duration.ofMillis(fakeMs));
        long t0 = System.currentTimeMillis(), last = t0;
        // -1 never equals HostActivity.evals, which starts at 0 and only grows, so the first pass
        // always idles.
        int evals = -1;
        while (System.currentTimeMillis() - last < 800 && System.currentTimeMillis() - t0 < 5000) {
            if (!l.isIdle() || evals != HostActivity.evals) {
                l.idle();
                evals = HostActivity.evals;
                last = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        report();
    }

    void report() {
        // When several toasts were shown since the last report, only the latest one's text is
        // printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            p("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // Prints when the latest dialog is a new one or when its showing state has flipped.
        if (d != null && (d != dialog || d.isShowing() != dialogShown)) {
            dialog = d;
            dialogShown = d.isShowing();
            p("dialog " + (dialogShown ? "shown: " : "hidden: ") + d.getClass().getSimpleName() + " " + texts(d.getWindow().getDecorView()));
        }
        // Drains every started Intent and keeps the last one in `started`. A chooser is unwrapped
        // through EXTRA_INTENT, so the inner share or mail Intent is printed.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; started = i) {
            Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT), s = in == null ? i : in;
            p(("started: " + (in == null ? "" : "chooser ") + s + " " + s.getExtras()).replace("\n", "\\n"));
        }
        NotificationManager manager = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification whose channel does not exist is flagged, because a device drops it.
        for (Notification n : shadowOf(manager).getAllNotifications())
            if (notes.add(n)) p("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT)
                    + " [channel \"" + n.getChannelId() + "\"" + (manager.getNotificationChannel(n.getChannelId()) == null ? " missing: a device drops it]" : "]"));
    }

    /**
     * Collects the visible, non-empty TextView texts depth-first in child order. Buttons are
     * TextViews, so their labels appear too.
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return v.getVisibility() == View.VISIBLE && t.length() > 0 ? "[" + t + "] " : "";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
