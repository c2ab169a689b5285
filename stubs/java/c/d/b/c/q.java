// Stand-in for Pangle's TTAdNative: a rewarded video loads (posted) when the slot has a code id.
package c.d.b.c;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class q {
    public interface b_2 {
        void onError(int code, String message);

        void a();

        void a(y ad);
    }

    public void a(c.d.b.c.b_2 slot, b_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) {
                listener.onError(40006, "code id is empty");
                return;
            }
            listener.a(new y());
            listener.a();
        });
    }
}
