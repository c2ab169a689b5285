/*
 * Before each test it clears BillingClient, starts a MockWebServer on a fixed loopback port,
 * creates an activity and installs a script bridge that records every evaluated string in evals.
 * It then calls CocosManager.init. The dispatcher adds each request to requests and answers from
 * answers by encoded path. Other paths get a default success body, except check_upgrade, which
 * gets an empty one. The helpers idle the main looper with short sleeps so network threads can
 * answer, and parse the onNativeCallback strings in evals into JSON replies per cid.
 */
package com.seldalia.cocossdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the SDK as the game's activity does, with the server on the port the resources name
 * answering from {@link #answers} (path -> body), and records every script reply.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Captures the two quoted arguments of an onNativeCallback call with their JSON escaping
     * intact, so they can be parsed as a JSON array.
     */
    private static final Pattern CALL = Pattern.compile("\\{onNativeCallback\\((\".*?\"), (\".*\")\\);\\}");
    /**
     * A concurrent map, because the dispatcher reads it on the server's threads while tests write
     * to it.
     */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    protected final LinkedBlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write, so the bridge can append while lastReply iterates over the list.
     */
    protected final List<String> evals = new CopyOnWriteArrayList<>();
    protected MockWebServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        BillingClient.clear();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = answers.get(request.getRequestUrl().encodedPath());
                if (body == null) body = request.getPath().startsWith("/api/check_upgrade") ? "" : "{\"code\":0,\"data\":{},\"status\":\"ok\"}";
                return new MockResponse().setBody(body);
            }
        });
        // The SDK is expected to reach this loopback port from its resources.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge is installed before init, so replies produced during start-up are recorded
        // too.
        CocosManager.setJavascriptJavaBridge(evals::add);
        CocosManager.init(activity);
        idle();
    }

    /** The game's activity goes away, as at the end of every run: the next start gets a new ad pool. */
    @After
    public void stopServer() throws Exception {
        server.shutdown();
        CocosManager.onDestroy();
    }

    /** Runs what is posted to the main looper now, letting network threads answer in between. */
    protected void idle() {
        // Ten rounds of idling followed by a 20 ms sleep, about 200 ms in all, so work that passes
        // between threads and the looper can finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /**
     * Checks the condition every 20 ms for up to 5 seconds, idling the main looper between checks,
     * and fails with timed out after that.
     */
    protected void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The result JSON of the latest reply for cid, or null. */
    protected JSONObject lastReply(String cid) {
        // Scans every recorded eval and keeps the last match, so a later reply for the same cid
        // replaces an earlier one. A string that matches but cannot be parsed fails the test,
        // showing that string.
        JSONObject found = null;
        for (String js : evals) {
            Matcher m = CALL.matcher(js);
            try {
                if (m.find()) {
                    // Wrapping the two captured strings in brackets lets JSONArray unescape them;
                    // the second is then parsed as the reply object.
                    JSONArray args = new JSONArray("[" + m.group(1) + "," + m.group(2) + "]");
                    if (args.getString(0).equals(cid)) found = new JSONObject(args.getString(1));
                }
            } catch (Exception e) {
                throw new AssertionError(js, e);
            }
        }
        return found;
    }

    /** Waits for the first reply for cid. */
    protected JSONObject reply(String cid) {
        // Calls lastReply again after waiting, so it returns the latest reply present at that
        // point.
        await(() -> lastReply(cid) != null);
        return lastReply(cid);
    }

    /** Waits for a request to a path starting with prefix, and returns it. */
    protected RecordedRequest request(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Requests that do not match the prefix are taken off the queue and dropped, so a test
            // must ask for requests in the order they are sent. When the queue is empty, the
            // looper is idled so the SDK can send more.
            RecordedRequest r = requests.poll();
            if (r != null && r.getPath().startsWith(prefix)) return r;
            if (r == null) idle();
        }
        throw new AssertionError("no request to " + prefix);
    }
}
