/*
 * Tests the e-mail reward flow against the mock server. emailBind logs in and fetches a token, and
 * emailPage opens EmailActivity with the app info from login. Submitting the form posts the
 * address with the token, and emailFinished reports completion. Replies come through the script
 * bridge that SdkTestBase records, and requests are read back from its queue in the order they
 * were sent. The form's validation, its timed error tip and its support dialog are checked on an
 * activity built directly from an intent.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldalia.nativesdk.manager.EmailActivity;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class EmailTest extends SdkTestBase {

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits until a dialog is both created and showing, because the success dialog only follows a
     * network answer.
     */
    private Dialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types the address and presses submit, as a user would.
     */
    private void submit(EmailActivity page, String address) {
        ((EditText) page.findViewById(R.id.email_address_input)).setText(address);
        page.findViewById(R.id.email_address_submit).performClick();
    }

    @Test
    public void bindOpenFormSubmitAndFinish() throws Exception {
        // Before any bind, the page call fails with code -1 and an error message.
        CocosManager.emailPage("e0");
        JSONObject early = reply("e0");
        assertEquals(-1, early.getInt("code"));
        assertEquals("mail info is null, call email bind first.", early.getJSONObject("data").getString("errMsg"));

        // Login returns uuid, accessKey and app info, and the token exchange must send that
        // accessKey; a successful bind replies with step 2.
        answers.put("/api/login", "{\"code\":0,\"data\":{\"uuid\":\"U9\",\"accessKey\":\"ak\","
                + "\"appInfo\":{\"appName\":\"Game\",\"rewardTitle\":\"Gift\",\"rewardStatus\":2}}}");
        answers.put("/api/token", "{\"code\":0,\"data\":{\"token\":\"T1\"}}");
        CocosManager.emailBind("b");
        assertEquals("{\"code\":0,\"data\":{\"step\":2}}", reply("b").toString());
        assertTrue(request("/api/token").getBody().readUtf8().contains("accessKey=ak"));

        // The page replies with code 0 and records a start of EmailActivity. Robolectric does not
        // launch it, so the test builds it from that intent to check that the app name and reward
        // title were passed on.
        CocosManager.emailPage("e1");
        assertEquals("{\"code\":0}", reply("e1").toString());
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), form.getComponent().getClassName());
        EmailActivity page = Robolectric.buildActivity(EmailActivity.class, form).setup().get();
        assertEquals("Game", text(page.getWindow().getDecorView(), R.id.title1));
        assertEquals("Gift", text(page.getWindow().getDecorView(), R.id.rewarded));

        submit(page, "me@mail.org");
        // The submit request carries the token as JWT T1 in Authorization, and the form-encoded
        // uuid and address, with @ encoded as %40.
        RecordedRequest sent = request("/api/email/submit");
        assertEquals("JWT T1", sent.getHeader("Authorization"));
        String body = sent.getBody().readUtf8();
        assertTrue(body, body.contains("uuid=U9") && body.contains("email=me%40mail.org"));
        assertEquals("Submitted", text(awaitDialog().getWindow().getDecorView(), R.id.title));

        // Finish uses the same token. A non-zero server code becomes code -1, with the server's
        // errMsg passed through.
        CocosManager.emailFinished("f");
        assertEquals("JWT T1", request("/api/email/finish").getHeader("Authorization"));
        assertEquals("{\"code\":0}", reply("f").toString());
        answers.put("/api/email/finish", "{\"code\":4,\"errMsg\":\"late\"}");
        CocosManager.emailFinished("f2");
        JSONObject failed = reply("f2");
        assertEquals(-1, failed.getInt("code"));
        assertEquals("late", failed.getJSONObject("data").getString("errMsg"));
    }

    @Test
    public void formRejectsBadAddressesAndShowsServerErrorAndSupport() throws Exception {
        // A failed login replies -1 with errMsg code 2.
        answers.put("/api/login", "{\"code\":2}");
        CocosManager.emailBind("b");
        assertEquals("{\"code\":-1,\"data\":{\"errMsg\":\"code 2\"}}", reply("b").toString());

        // The form is built straight from an intent carrying mail_info JSON, so no bind is needed
        // to test it.
        Intent form = new Intent(activity, EmailActivity.class).putExtra("mail_info", "{\"appName\":\"Game\"}");
        EmailActivity page = Robolectric.buildActivity(EmailActivity.class, form).setup().get();
        Button button = page.findViewById(R.id.email_address_submit);
        // An address without @ shows a tip and disables the button; after 3 seconds of looper time
        // the tip clears and the button is enabled again.
        submit(page, "me.mail.org");
        assertEquals("Please enter a valid e-mail address.", text(page.getWindow().getDecorView(), R.id.tips_text));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", text(page.getWindow().getDecorView(), R.id.tips_text));
        assertTrue(button.isEnabled());
        // test.com addresses are refused before any network call: no submit request reaches the
        // server.
        submit(page, "me@test.com");
        assertEquals("Addresses with test.com are not accepted.", text(page.getWindow().getDecorView(), R.id.tips_text));
        idle();
        for (RecordedRequest r : requests) assertFalse(r.getPath().startsWith("/api/email/submit"));

        // A server error on submit shows the server's errMsg in the tip.
        answers.put("/api/email/submit", "{\"code\":3,\"errMsg\":\"used\"}");
        submit(page, "me@mail.org");
        await(() -> text(page.getWindow().getDecorView(), R.id.tips_text).equals("used"));

        // The contact logo opens the support dialog, whose yes button copies the default address
        // to the clipboard.
        page.findViewById(R.id.contact_logo).performClick();
        Dialog support = awaitDialog();
        assertEquals("Need help? Write to us at support@example.org.", text(support.getWindow().getDecorView(), R.id.message));
        Button yes = support.findViewById(R.id.yes);
        assertEquals("Copy Address", yes.getText().toString());
        yes.performClick();
        idle();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@example.org", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
