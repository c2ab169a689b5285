package app.callback;

import android.content.Intent;
import android.net.Uri;

/**
 * The tracker's settings, handed to SingularSdk.init.
 */
public class Event {
    /**
     * The api key; every event sends it as "a".
     */
    public final String apiKey;
    private final String secret;
    private boolean deepLinking;
    private String customUserId;
    private Intent deepLinkIntent;
    private ResultCallback deepLinkCallback;
    private boolean advertisingIdRequested;
    private int waitTime;

    public Event(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public void enableDeepLinking() {
        deepLinking = true;
    }

    /**
     * The custom user id.
     */
    public void setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
    }

    /**
     * At init, a link in the intent's data reaches the callback as
     * CheckResult(link, its "_p" query value, true).
     */
    public void handleDeepLink(Intent intent, ResultCallback callback) {
        deepLinkIntent = intent;
        deepLinkCallback = callback;
    }

    public void requestAdvertisingId() {
        advertisingIdRequested = true;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public String getCustomUserId() {
        return customUserId;
    }

    public boolean isAdvertisingIdRequested() {
        return advertisingIdRequested;
    }

    /**
     * Called by the tracker at init.
     */
    public void deliverDeepLink() {
        Uri link = deepLinkIntent == null ? null : deepLinkIntent.getData();
        if (!deepLinking || deepLinkCallback == null || link == null) return;
        deepLinkCallback.onResult(new CheckResult(link.toString(), link.getQueryParameter("_p"), true));
    }
}
