package app.tracking.api;

import android.content.Context;

import app.callback.Event;
import app.support.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attribution tracker's entry point. Every call before init does nothing.
 */
public class SingularSdk {
    private static Tracker tracker;

    public static void init(Context context, Event event) {
        tracker = new Tracker(context, event);
    }

    public static void logEvent(String name) {
        if (tracker != null) tracker.logEvent(name, null);
    }

    public static void logEventWithAttributes(String name, JSONObject attributes) {
        if (tracker != null) tracker.logEvent(name, attributes.toString());
    }

    public static void logRevenue(String currency, double amount, Object purchase) {
        if (tracker == null) return;
        try {
            JSONObject revenue = new JSONObject().put("r", amount).put("pcc", currency)
                    .put("is_revenue_event", true);
            tracker.logEvent("__iap__", revenue.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String tag) {
        logEvent(tag);
    }
}
