// Stand-in for Play Install Referrer's InstallReferrerClient: setup answers (posted) SERVICE_UNAVAILABLE (1), as on
// a device without the store, unless a test gave details with setDetails; then OK (0) and b() returns them.
package c.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private static f given;
    private f details;

    public static void setDetails(f details) {
        given = details;
    }

    public static b_2 a(Context context) {
        return new b_2();
    }

    public void a(e_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            details = given;
            listener.a(details != null ? 0 : 1);
        });
    }

    public boolean c() {
        return details != null;
    }

    public void a() {
        details = null;
    }

    public f b() {
        return details;
    }
}
