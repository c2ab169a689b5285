/*
 * Robolectric tests of sign-in, the privacy policy dialog and the update check at start, all
 * driven through CocosManager's static entry points. SdkTestBase provides the shared activity, the
 * canned server answers keyed by path, the recorded requests, and the replies sent back to the
 * script under each call id. A test sets its answers first and then calls the entry point. Where
 * the platform would deliver the sign-in result, the test passes it to onActivityResult itself.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ad.support.AppUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.RecordedRequest;

import ui.dialog.LoadingOverlay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, the policy dialog and the update check at start. */
public class AccountTest extends SdkTestBase {
    /**
     * The name holds escaped quotes, so the test can see how they come back in the reply.
     */
    private static final String UNION = "{\"code\":0,\"data\":{\"open_id\":\"u1\",\"name\":\"Ann \\\"A\\\"\",\"avatar\":\"http://a/p.png\"}}";

    /**
     * Waits until a showing dialog other than old is the latest one, so a newly opened dialog is
     * told apart from the one already handled; pass null for the first dialog.
     */
    private Dialog awaitDialog(Dialog old) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != old
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the word gone for a hidden view, so one assertion covers both the text and whether
     * the view is shown.
     */
    private static String text(Dialog d, int id) {
        TextView v = d.findViewById(id);
        return v.getVisibility() == View.GONE ? "gone" : v.getText().toString();
    }

    /**
     * The result intent of a successful sign-in, with the given account id and a fixed name and
     * photo URL.
     */
    private static Intent account(String id) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_NAME, "Ann")
                .putExtra(GoogleSignIn.EXTRA_PHOTO, "http://g/p.png");
    }

    /**
     * Runs pending work first, so an asynchronous request is recorded before the check; the
     * failure message is the offending path.
     */
    private void assertNoRequest(String prefix) {
        idle();
        for (RecordedRequest r : requests) assertFalse(r.getPath(), r.getPath().startsWith(prefix));
    }

    @Test
    public void signInRepliesUnionUserAndPolicyIsAcceptedOnce() throws Exception {
        answers.put("/api/union_user", UNION);
        answers.put("/api/policy", "{\"code\":0,\"data\":{\"is_show\":1}}");
        // startLogin launches the sign-in activity for a result with request code 100; only that
        // code is accepted by onActivityResult later.
        CocosManager.startLogin("L");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());
        assertEquals(100, started.requestCode);
        CocosManager.onActivityResult(100, Activity.RESULT_OK, account("g1"));
        String body = request("/api/union_user").getBody().readUtf8();
        // The form body sends user_type=1 with the account id, the name and the URL-encoded photo
        // URL.
        assertTrue(body, body.contains("user_type=1&user_id=g1&user_name=Ann&user_avatar=http%3A%2F%2Fg%2Fp.png"));
        JSONObject reply = reply("L");
        assertEquals(0, reply.getInt("code"));
        JSONObject user = reply.getJSONObject("data");
        assertEquals("u1", user.getString("id"));
        // The quotes in the union name come back percent-encoded as %22, while the avatar URL is
        // passed unchanged.
        assertEquals("Ann %22A%22", user.getString("name"));
        assertEquals("http://a/p.png", user.getString("photo"));

        // The first policy request for union user u1 has an empty accept value; its answer, with
        // is_show 1, opens the dialog.
        assertTrue(request("/api/policy").getBody().readUtf8().endsWith("user_id=u1&accept="));
        Dialog policy = awaitDialog(null);
        assertEquals("Privacy Policy", text(policy, R.id.title));
        policy.findViewById(R.id.yes).performClick();
        // Accept posts again, this time with accept=yes, and closes the dialog.
        assertTrue(request("/api/policy").getBody().readUtf8().endsWith("user_id=u1&accept=yes"));
        assertFalse(policy.isShowing());
        // Once the policy is accepted, opening the dialog again and accepting sends no further
        // policy request.
        CocosManager.policy();
        awaitDialog(policy).findViewById(R.id.yes).performClick();
        assertNoRequest("/api/policy");

        // A later sign-in that is cancelled keeps the signed-in user for the e-mail reward.
        CocosManager.startLogin("L2");
        CocosManager.onActivityResult(100, Activity.RESULT_CANCELED, null);
        reply("L2");
        CocosManager.emailBind("b");
        // The e-mail bind sends the union id u1 as thirdUuid, not the account id g1.
        assertTrue(request("/api/login").getBody().readUtf8().contains("thirdUuid=u1"));
    }

    @Test
    public void signInFailuresAndNoPolicyDialog() throws Exception {
        // A non-zero code shows data.msg in an alert, and no reply is sent for that call id.
        answers.put("/api/union_user", "{\"code\":3,\"data\":{\"msg\":\"banned\"}}");
        CocosManager.startLogin("A");
        CocosManager.onActivityResult(100, Activity.RESULT_OK, account("g1"));
        Dialog alert = awaitDialog(null);
        assertEquals("banned", text(alert, R.id.message));
        assertNull(lastReply("A"));

        CocosManager.startLogin("B");
        CocosManager.onActivityResult(100, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in replies code 12501 with an empty id, name and photo, and shows a
        // toast.
        assertEquals("{\"code\":12501,\"data\":{\"id\":\"\",\"name\":\"\",\"photo\":\"\"}}", reply("B").toString());
        assertEquals("Sign-in was cancelled.", ShadowToast.getTextOfLatestToast());

        answers.put("/api/union_user", UNION);
        answers.put("/api/policy", "{\"code\":0,\"data\":{\"is_show\":0}}");
        CocosManager.startLogin("C");
        // A result with a request code other than 100 is ignored, so no reply comes until the
        // matching code arrives.
        CocosManager.onActivityResult(7, Activity.RESULT_OK, account("g2"));
        idle();
        assertNull(lastReply("C"));
        CocosManager.onActivityResult(100, Activity.RESULT_OK, account("g2"));
        assertEquals("u1", reply("C").getJSONObject("data").getString("id"));
        // With is_show 0 the policy request is still sent, but no dialog opens, so the earlier
        // alert stays the latest dialog.
        request("/api/policy");
        idle();
        assertEquals(alert, ShadowDialog.getLatestDialog());
    }

    /**
     * Counts the visible ProgressBar children placed directly in the content frame.
     */
    private int spinners() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof ProgressBar && content.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        return shown;
    }

    /** The script calls from its own thread: the spinner is added, hidden and replaced on the UI thread. */
    @Test
    public void signInFromTheScriptThreadShowsOneSpinnerUntilTheResult() throws Exception {
        ExecutorService script = Executors.newSingleThreadExecutor();
        script.submit(() -> {
            // Show followed by dismiss from a background thread must leave no spinner once the
            // posted UI work has run.
            LoadingOverlay.show(activity);
            LoadingOverlay.dismiss();
        }).get();
        idle();
        assertEquals(0, spinners());
        script.submit(() -> {
            // Two sign-ins in a row, and a third one later, still leave only one spinner.
            CocosManager.startLogin("A");
            CocosManager.startLogin("B");
        }).get();
        idle();
        assertEquals(1, spinners());
        script.submit(() -> CocosManager.startLogin("C")).get();
        idle();
        assertEquals(1, spinners());
        // The cancelled result removes that single spinner.
        CocosManager.onActivityResult(100, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(0, spinners());
    }

    @Test
    public void policyDialogAcceptWithoutSignInPostsNothingAndDeclineExits() {
        // With no signed-in user, accepting the dialog posts no policy request.
        CocosManager.policy();
        Dialog first = awaitDialog(null);
        assertEquals("Accept", text(first, R.id.yes));
        first.findViewById(R.id.yes).performClick();
        assertNoRequest("/api/policy");
        CocosManager.policy();
        Dialog second = awaitDialog(first);
        assertEquals("Decline", text(second, R.id.no));
        assertFalse(activity.isFinishing());
        // Decline finishes the activity.
        second.findViewById(R.id.no).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckShowsDialogThatOpensStore() throws Exception {
        AppUtils.releaseMode = false;
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.seldalia.cocossdk"));
        // Registers a store activity for the market intent, so the intent of the update button
        // resolves and can be started.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);

        answers.put("/api/check_upgrade", "force");
        CocosManager.init(activity);
        // init puts the app version code into the query of the check request.
        assertTrue(request("/api/check_upgrade").getPath().contains("versionCode=5"));
        Dialog force = awaitDialog(null);
        assertEquals("New Version", text(force, R.id.title));
        // The force answer hides the second button, so only the update action is left.
        assertEquals("gone", text(force, R.id.no));
        force.findViewById(R.id.yes).performClick();
        // The update button starts the view intent on the market URI.
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // The tips answer opens a new dialog with a Later button as well as the update button.
        answers.put("/api/check_upgrade", "tips");
        CocosManager.init(activity);
        Dialog tips = awaitDialog(force);
        assertEquals("A new version is available. Update now?", text(tips, R.id.message));
        assertEquals("Later", text(tips, R.id.no));
    }
}
