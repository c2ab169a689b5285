package app.ad.support;

import android.text.TextUtils;

public class MediationNames {
    /**
     * "com.google.ads.mediation.facebook.FacebookAdapter" with type "it" gives "it_facebook".
     * Null, empty or "unknown" give type + "_unknown".
     */
    public static String normalizeMediation(String adapterClassName, String type) {
        if (TextUtils.isEmpty(adapterClassName) || adapterClassName.equals("unknown")) {
            return type + "_unknown";
        }
        String name = adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1).toLowerCase();
        if (name.endsWith("adapter")) {
            name = name.substring(0, name.length() - "adapter".length());
        }
        return type + "_" + name;
    }
}
