// Stand-in for Chartboost: clearing the cache (the stand-in caches nothing).
package com.chartboost.sdk;

public class a_2 {
    public static void c() {}
}
