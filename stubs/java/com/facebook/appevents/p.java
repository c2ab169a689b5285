// Stand-in for Facebook's AppEventsLogger: events are written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class p {
    public static p b(Context context) {
        return new p();
    }

    public void a(String eventName, double valueToSum, Bundle parameters) {
        Log.i("AppEvents", "logEvent " + eventName + " " + valueToSum + " " + parameters);
    }
}
