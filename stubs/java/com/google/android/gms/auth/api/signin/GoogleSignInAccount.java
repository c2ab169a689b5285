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

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public Uri getPhotoUrl() {
        return photo;
    }

    public String getIdToken() {
        return token;
    }
}
