// Stand-in for Chartboost: clearing the cache (the stand-in caches nothing).
package com.chartboost.sdk;

public class Chartboost {
    public static void clearCache() {}
}
