// Stand-in for the Google Mobile Ads mediation test suite: launch starts the suite's Activity intent.
package com.google.android.ads.mediationtestsuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;

public class MediationTestSuite {
    /**
     * Ignored here; the real suite loads with this request.
     */
    public static void setAdRequest(AdRequest request) {}

    public static void launch(Context context) {
        Intent intent = new Intent().setClassName(context, "com.google.android.ads.mediationtestsuite.activities.HomeActivity");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
