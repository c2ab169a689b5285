/*
 * Sends analytics events to Firebase, Facebook and Singular on behalf of one activity. Each init
 * method must run before its service gets anything: logEvent skips Firebase and Facebook while
 * their loggers are null, and skips Singular until singularInitialized is set. logRevenue and
 * logSingularEvent reach Singular alone. logEvent turns a JSON parameter string into a string map
 * and adds the optional value under a key taken from resources. It then passes the map as a Bundle
 * to Firebase and Facebook and as a JSONObject to Singular. initSingular also registers a
 * deep-link handler that stores a decoded share parameter in SdkManager.deepLinkParam.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import app.ad.support.AppUtils;
import app.ad.sdk.AppResources;
import app.callback.Event;
import app.tracking.api.SingularSdk;
import app.support.Utils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsManager {

    /**
     * Levels passed to logEvent. Because the check is level <= threshold, LEVEL_SDK passes the
     * Singular threshold whenever LEVEL_GAME does.
     */
    public static int LEVEL_SDK;
    public static int LEVEL_GAME;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set only at the end of initSingular, after SingularSdk.init has run; until then every
     * Singular call in this class is skipped.
     */
    private boolean singularInitialized;
    private AppEventsLogger facebookLogger;
    private final Activity activity;

    static {
        LEVEL_SDK = 1;
        LEVEL_GAME = 2;
    }

    AnalyticsManager(Activity activity) {
        singularInitialized = false;
        this.activity = activity;
    }

    void initFacebook() {
        facebookLogger = AppEventsLogger.newLogger(activity);
        AppUtils.logDebug("FacebookAnalytics init");
    }

    void initFirebase() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        AppUtils.logDebug("FireBaseAnalytics init");
    }

    /**
     * parameters should be in json, for example: {"p1":"12333","p2":"12333"},
     * empty values become "empty"; returns null for empty, "null" or invalid input.
     */
    private Map<String, String> parseParams(String parameters) {
        // The check ignores case, so "NULL" or "Null" also counts as no parameters.
        if (TextUtils.isEmpty(parameters) || parameters.toLowerCase().equals("null"))
            return null;
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(parameters);
            Iterator<String> it = obj.keys();
            String key;
            String value;
            while (it.hasNext()) {
                key = it.next();
                // getString also accepts numbers and booleans as their text, so {"p1":12,"p2":""}
                // yields p1=12 and p2=empty.
                value = obj.getString(key);
                if (TextUtils.isEmpty(value))
                    value = "empty";
                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    void initSingular(String apiKey, String secretKey, String customUserId) {
        // The deep-link handler and the optional settings go on this config before
        // SingularSdk.init reads it, so they must be set first.
        Event event = new Event(apiKey, secretKey);
        event.enableDeepLinking();
        if (!TextUtils.isEmpty(customUserId))
            event.setCustomUserId(customUserId);
        // A link value that starts with the share prefix has the prefix removed, and the rest is
        // base64-decoded into SdkManager.deepLinkParam.
        event.handleDeepLink(activity.getIntent(), deepLink -> {
            String link = deepLink.getKey();
            String p = deepLink.getValue();
            String prefix = activity.getString(AppResources.singular_share_prefix);
            if (!TextUtils.isEmpty(p) && p.startsWith(prefix)) {
                SdkManager.deepLinkParam = AppUtils.base64Decode(p.replaceFirst(prefix, ""));
            }
            AppUtils.logDebug("singular link: " + link + " p: " + p);
        });
        // Only builds in test mode that are also debuggable request the advertising id.
        if (AppUtils.testMode && AppUtils.isDebuggable(activity))
            collectAdvertisingId(event);
        SingularSdk.init(activity, event);
        singularInitialized = true;
        AppUtils.logDebug("Singular init");
    }

    private void collectAdvertisingId(Event event) {
        event.requestAdvertisingId();
        event.setWaitTime(0);
        // The id lookup runs on a new thread, off the caller's thread, and its result is only
        // written to the log.
        new Thread(() -> {
            String aaid = Utils.getAdvertisingId(activity);
            String id = Utils.isInvalidId(aaid) ? Utils.getFallbackAdvertisingId(activity) : aaid;
            AppUtils.logDebug("singular AIFA: " + id);
        }).start();
    }

    void logEvent(String eventName, String value, String parameters, int level) {
        if (TextUtils.isEmpty(eventName)) {
            AppUtils.logError("eventName is empty!");
            return;
        }
        // map is null when parameters are empty or invalid, but a non-empty value still creates
        // one. The value overwrites any parameter with the same key. Example: value "3" with
        // parameters "bad" gives a map holding only the value key, set to "3".
        Map<String, String> map = parseParams(parameters);
        if (!TextUtils.isEmpty(value)) {
            String key = activity.getString(AppResources.sdk_event_name_value);
            if (map == null)
                map = new HashMap<>();
            map.put(key, value);
        }
        // A null Bundle means Firebase and Facebook receive the event without parameters.
        Bundle bundle = null;
        if (map != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> entry : map.entrySet())
                bundle.putString(entry.getKey(), entry.getValue());
            AppUtils.logDebug("real parameters: " + map.toString());
        }
        if (firebaseAnalytics != null)
            firebaseAnalytics.logEvent(eventName, bundle);
        // Facebook receives a value-to-sum of 0 with each event.
        if (facebookLogger != null)
            facebookLogger.logEvent(eventName, 0.0D, bundle);
        // Singular gets an event only when its level is no higher than the one in resources;
        // otherwise only Firebase and Facebook see it. A level string that is not a number throws
        // NumberFormatException.
        if (singularInitialized && level <= Integer.parseInt(activity.getString(AppResources.singular_log_level))) {
            if (map != null)
                SingularSdk.logEventWithAttributes(eventName, new JSONObject(map));
            else
                SingularSdk.logEvent(eventName);
        }
    }

    // amount is given in hundredths
    void logRevenue(String currency, int amount, Object purchase) {
        if (singularInitialized) {
            // The cast comes before the division so the cents are kept: 199 becomes 1.99 instead
            // of 1.
            SingularSdk.logRevenue(currency, ((double) amount) / 100, purchase);
        }
    }

    void logSingularEvent(String tag) {
        if (singularInitialized) {
            SingularSdk.trackEvent(tag);
        }
    }
}
