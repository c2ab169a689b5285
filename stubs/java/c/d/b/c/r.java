// Stand-in for Pangle's TTAdSdk / TTAdManager: set-up, SDK version and the ad loader.
package c.d.b.c;

import android.content.Context;
import android.util.Log;

public class r {
    private static final r MANAGER = new r();

    public static r a() {
        return MANAGER;
    }

    public static void a(Context context, m_2 config) {
        Log.i("Pangle", "init app " + config.appId);
    }

    public String b() {
        return "1.0.0.0";
    }

    public q a(Context context) {
        return new q();
    }

    public void a(int gdpr) {}
}
