/*
 * Robolectric tests of three tracker pieces: a file-backed queue that must survive being reopened,
 * the install-referrer start path when the details cannot be read, and the accept rule of the
 * event request's response handler. Each test builds its own objects from the application context.
 * The referrer test sets static details on InstallReferrerClient and clears them in a finally
 * block, so later tests start without them.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerQueueTest {

    @Test
    public void queueKeepsEntriesOnDiskOldestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With capacity 3, the six adds leave a reopened queue of three entries headed by b, so
        // the newest three adds are the ones kept.
        FileObjectQueue queue = FileObjectQueue.create(context, "q.dat", 3);
        for (String entry : new String[]{"a", "", null, "b", "c", "d"}) queue.add(entry);
        // Reopening on the same file name shows the entries were written to the file and are read
        // back.
        queue = FileObjectQueue.create(context, "q.dat", 3);
        assertEquals(3, queue.size());
        assertEquals("b", queue.peek());
        // removeCount(4) on three entries leaves the size at 3, so a count above the size removes
        // nothing; removeCount(2) then drops b and c and leaves d at the head.
        queue.removeCount(4);
        assertEquals(3, queue.size());
        queue.removeCount(2);
        assertEquals("d", queue.peek());
        queue.remove();
        // A fresh queue on the same file is empty, so a single remove is written to disk too; peek
        // on the emptied queue returns null.
        assertTrue(FileObjectQueue.create(context, "q.dat", 3).isEmpty());
        assertNull(queue.peek());
    }

    @Test
    public void referrerThatCannotBeReadIsReportedAsFailure() {
        List<String> got = new ArrayList<>();
        // Details built with null make the referrer unreadable; setDetails is static state, hence
        // the reset in finally.
        InstallReferrerClient.setDetails(new ReferrerDetails(null));
        try {
            Referrer.start(RuntimeEnvironment.getApplication(), new Referrer.Callback() {
                public void onReferrer(String r, long click, long begin, String version, long beginServer, long clickServer) {
                    got.add("referrer");
                }

                public void onFailure() {
                    got.add("failure");
                }
            });
            // Runs the callbacks posted to the main looper, so the result is in before the
            // assertion.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            InstallReferrerClient.setDetails(null);
        }
        // Exactly one callback fires, and it is onFailure.
        assertEquals(List.of("failure"), got);
    }

    @Test
    public void eventIsHandledOnlyOnStatusOk() throws Exception {
        Api.ResponseHandler handler = new EventRequest(0).getResponseHandler();
        // Status 200 with status OK is handled; another status, a missing status or a body that is
        // not JSON is not; a 500 is not; a 413 with an empty body is handled.
        assertTrue(handler.handle(null, 200, "{\"status\":\"OK\"}"));
        assertFalse(handler.handle(null, 200, "{\"status\":\"error\"}"));
        assertFalse(handler.handle(null, 200, "{}"));
        assertFalse(handler.handle(null, 200, "not json"));
        assertFalse(handler.handle(null, 500, "{\"status\":\"ok\"}"));
        assertTrue(handler.handle(null, 413, ""));
    }
}
