package app.ad.support;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    /**
     * The SDK's one preferences file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("seldalia_sdk", Context.MODE_PRIVATE);
    }
}
