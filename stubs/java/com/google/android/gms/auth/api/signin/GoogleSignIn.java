// Stand-in for Google Sign-In: the sign-in intent opens nothing by itself; the host delivers the result Intent,
// whose extras "account_id", "account_name", "account_photo" (a Uri string) and "account_token" carry the account.
// A result without "account_id" fails with ApiException 12501 (cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ID = "account_id";
    public static final String EXTRA_NAME = "account_name";
    public static final String EXTRA_PHOTO = "account_photo";
    public static final String EXTRA_TOKEN = "account_token";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) return new Task<>(null, new ApiException(12501));
        String photo = data.getStringExtra(EXTRA_PHOTO);
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME),
                photo == null ? null : Uri.parse(photo), data.getStringExtra(EXTRA_TOKEN)), null);
    }
}
