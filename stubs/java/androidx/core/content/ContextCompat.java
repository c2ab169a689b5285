// Stand-in for androidx ContextCompat: the permission check is the platform's.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Unlike androidx, which throws on a null permission, this stub passes it straight on.
        return context.checkSelfPermission(permission);
    }
}
