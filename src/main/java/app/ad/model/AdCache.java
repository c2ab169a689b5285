/*
 * Holds ErrorCallback instances in one process-wide synchronized map so a later step can find one
 * by its string id. register creates the id and take consumes it.
 */
package app.ad.model;

import app.ad.callback.ErrorCallback;
import app.ad.support.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdCache {
    /**
     * Shared by all callers and threads; each single put, get and remove is synchronized by the
     * wrapper.
     */
    private final static Map<String, ErrorCallback> CACHE = Collections.synchronizedMap(new HashMap<String, ErrorCallback>());

    public static void put(String id, ErrorCallback callback) {
        CACHE.put(id, callback);
    }

    /**
     * The key is "ad_" plus the suffix from AppUtils.withRandomSuffix; put replaces any entry
     * already stored under that key.
     */
    public static String register(ErrorCallback callback) {
        String key = AppUtils.withRandomSuffix("ad_");
        put(key, callback);
        return key;
    }

    /**
     * Returns null for an unknown key; a found entry is removed, so a second take with the same
     * key returns null.
     */
    public static ErrorCallback take(String key) {
        ErrorCallback callback = CACHE.get(key);
        if (callback != null) {
            CACHE.remove(key);
        }
        return callback;
    }
}
