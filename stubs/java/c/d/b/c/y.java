// Stand-in for Pangle's TTRewardVideoAd: show opens it, completes the video, earns one "reward" and closes it (posted).
package c.d.b.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class y {
    public interface a_2 {
        void a();

        void F();

        void s();

        void r();

        void a(boolean verify, int amount, String name);

        void onVideoComplete();

        void b();
    }

    private a_2 listener;

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.s();
            listener.onVideoComplete();
            listener.a(true, 1, "reward");
            listener.b();
        });
    }
}
