/*
 * Runs a Google sign-in for an Activity and turns the result into a ThirdUserInfo. The constructor
 * at once launches the sign-in intent and shows a loading overlay. The host Activity must pass its
 * activity result to handleSignInResult, which dismisses the overlay and either builds the user
 * info or records an error code. verifyUnionUser then posts that info to the server and gives the
 * callback either the server's account or an empty info carrying the recorded code.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.ad.sdk.AppResources;
import app.ad.callback.ThirdUserCallback;
import ui.dialog.LoadingOverlay;
import app.ad.model.ThirdUserInfo;
import app.ad.support.AppUtils;
import app.ad.support.DialogManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.seldalia.nativesdk.service.ApiClient;

import org.json.JSONObject;

public class GoogleLoginManager {

    private final Activity activity;
    private final String serverClientId;
    /**
     * Taken from the signed-in account; it is null when no server client ID was requested.
     */
    private String idToken;
    /**
     * Status of the last sign-in failure. It stays 0 until a failure occurs, and verifyUnionUser
     * passes it to the callback.
     */
    private int errorCode = 0;
    /**
     * The same static code is used to launch the intent and to recognize its result.
     */
    static int requestCode = 100;
    public static String loginChannel = "1";

    GoogleLoginManager(Activity activity, String serverClientId) {
        this.activity = activity;
        this.serverClientId = serverClientId;
        startSignIn();
    }

    private void startSignIn() {
        GoogleSignInOptions signInOptions;
        // Without a server client ID no ID token is requested, so idToken will be null.
        if (TextUtils.isEmpty(serverClientId)) {
            signInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).b().build();
        } else {
            signInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(serverClientId).b().build();
        }

        Intent signInIntent = GoogleSignIn.getClient(activity, signInOptions).getSignInIntent();
        activity.startActivityForResult(signInIntent, requestCode);
        // The overlay stays up until handleSignInResult sees the matching request code.
        LoadingOverlay.show(activity);
    }

    // signInResult:failed code=12501 = user cancel
    // signInResult:failed code=12500 = google login service error
    ThirdUserInfo handleSignInResult(int req, int result, Intent data) {
        // Results for other request codes return null without touching the overlay or errorCode.
        if (req != requestCode) return null;
        LoadingOverlay.dismiss();
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Signed in successfully
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // A null account or id returns null without changing errorCode.
            if(account == null) return null;

            String openId = account.getId();
            if (openId == null) return null;
            String userName = account.getDisplayName();
            // The display name falls back to the account id.
            if (userName == null) userName = openId;
            String avatar = "";
            if (account.getPhotoUrl() != null) {
                avatar = account.getPhotoUrl().toString();
            }
            idToken = account.getIdToken();
            return new ThirdUserInfo(openId, userName, avatar, loginChannel);

        } catch (ApiException e) {
            AppUtils.logDebug("Login activity result: " + e.getLocalizedMessage());
            errorCode = e.getStatusCode();
            if (errorCode == 12501) {
                AppUtils.showToast(activity, activity.getString(AppResources.user_cancel_login));
                AppUtils.logDebug("signInResult:failed reason= " + activity.getString(AppResources.user_cancel_login));
            } else if (errorCode == 12500) {
                AppUtils.showToast(activity, activity.getString(AppResources.please_install_google_play));
                AppUtils.logDebug("signInResult:failed reason= " + activity.getString(AppResources.please_install_google_play));
            } else {
                AppUtils.showToast(activity, errorCode + " " + e.getLocalizedMessage());
                AppUtils.logDebug("signInResult:failed code= " + e.getStatusCode());
            }
        }
        // Reached only after an ApiException; the caller gets null, and the status stays in
        // errorCode.
        return null;
    }

    void verifyUnionUser(ThirdUserCallback callback, ThirdUserInfo info, String userId) {
        String title = activity.getString(AppResources.error_tips_title);
        // A missing callback or user id shows an alert, and nothing is reported to the callback.
        if (callback == null || userId == null) {
            DialogManager.getInstance().showAlertOnActivity(activity,
                    title, "login callback interface empty");
            return;
        }
        // A null info, as after a failed or cancelled sign-in, is reported at once with the stored
        // errorCode and an empty ThirdUserInfo, skipping the server call.
        if (info == null) {
            callback.onThirdUser(errorCode, userId, ThirdUserInfo.empty());
            return;
        }
        // On request failure only an alert is shown and the callback is not invoked.
        ApiClient.postUserInfo(activity, info, loginChannel, (success, result) -> {
            if (!success) {
                DialogManager.getInstance().showAlertOnActivity(activity,
                        title,
                        "union user api error");
                return;
            }
            try {
                JSONObject jsonResult = new JSONObject(result);
                int code = jsonResult.getInt("code");
                // Both branches read from the data object: open_id, name and avatar when code is
                // 0, and msg otherwise.
                JSONObject userObj = jsonResult.getJSONObject("data");
                if (code == 0) {
                    String unionId = userObj.getString("open_id");
                    String unionName = userObj.getString("name");
                    String unionAvatar = userObj.getString("avatar");
                    ThirdUserInfo unionInfo = new ThirdUserInfo(
                            unionId, unionName, unionAvatar, GoogleLoginManager.loginChannel);
                    // Passes the server's id, name and avatar rather than the Google ones, with
                    // the same loginChannel.
                    callback.onThirdUser(errorCode, userId, unionInfo);
                    return;
                } else {
                    String error = userObj.getString("msg");
                    DialogManager.getInstance().showAlertOnActivity(activity,
                            title,
                            error);
                }

            } catch (Exception e) {
                // Parse errors are only printed, and the callback is not invoked.
                e.printStackTrace();
            }
        });
    }
}
