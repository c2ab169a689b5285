// Stand-in for Play Install Referrer's ReferrerDetails: read from a Bundle with the service's keys.
package c.b.a.a;

import android.os.Bundle;

public class f {
    private final Bundle bundle;

    public f(Bundle bundle) {
        this.bundle = bundle;
    }

    public long a() {
        return bundle.getLong("install_begin_timestamp_seconds");
    }

    public long b() {
        return bundle.getLong("referrer_click_timestamp_server_seconds");
    }

    public String c() {
        return bundle.getString("install_referrer");
    }

    public String d() {
        return bundle.getString("install_version");
    }

    public long e() {
        return bundle.getLong("referrer_click_timestamp_seconds");
    }

    public long f() {
        return bundle.getLong("install_begin_timestamp_server_seconds");
    }
}
