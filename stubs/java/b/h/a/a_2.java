// Stand-in for androidx ContextCompat: the permission check is the platform's.
package b.h.a;

import android.content.Context;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
