// Stand-in for Google Sign-In: the signed-in account (id, display name, photo, id token).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String name;
    private final Uri photo;
    private final String token;

    GoogleSignInAccount(String id, String name, Uri photo, String token) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.token = token;
    }

    public String B() {
        return id;
    }

    public String x() {
        return name;
    }

    public Uri D() {
        return photo;
    }

    public String C() {
        return token;
    }
}
