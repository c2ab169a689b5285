/*
 * Client for the SDK server's e-mail reward flow. All requests are form POSTs sent asynchronously
 * with OkHttp. enqueue turns every answer into a Callback result: success when the JSON "code" is
 * 0, failure otherwise. login runs two requests in a chain and stores the uuid and access token in
 * static fields. submit and finish send JwtHeaders, so they depend on login having succeeded
 * first.
 */
package app.ad.support;

import android.app.Activity;

import app.ad.model.ThirdUserInfo;
import app.ad.sdk.AppResources;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The e-mail reward session on the SDK's server: login keeps the user's uuid and trades the
 * access key for the token that JwtHeaders sends.
 */
public class ApiSession {
    /**
     * Empty until the token exchange in login succeeds; overwritten by each later successful
     * login.
     */
    public static String accessToken = "";
    private static String uuid = "";

    /**
     * Called on OkHttp's thread. On success the server's answer (code 0); on failure an object
     * with "errMsg".
     */
    public interface Callback {
        void onResult(boolean success, JSONObject response);
    }

    public static String getUuid() {
        return uuid;
    }

    /**
     * On success cb gets the login answer's "data", which holds appInfo.
     */
    public static void login(Activity activity, ThirdUserInfo user, Callback cb) {
        // Step one posts the login with the user's parameters and language headers; a failure goes
        // straight to cb.
        post(activity.getString(AppResources.api_url_login), new ThirdLoginParams(activity, user), new LanguageHeaders(activity), (success, response) -> {
            if (!success) {
                cb.onResult(false, response);
                return;
            }
            JSONObject data = response.optJSONObject("data");
            // The uuid is stored before the token exchange, so it is kept even if that exchange
            // then fails.
            uuid = data.optString("uuid");
            // Step two trades the accessKey for a token, with no extra headers. On success cb gets
            // the login's data, not the token answer; on failure it gets the token answer's error.
            post(activity.getString(AppResources.api_url_token), new AccessKeyParams(data.optString("accessKey")), new HashMap<>(), (ok, tokenResponse) -> {
                if (ok) accessToken = tokenResponse.optJSONObject("data").optString("token");
                cb.onResult(ok, ok ? data : tokenResponse);
            });
        });
    }

    public static void submit(Activity activity, String email, Callback cb) {
        post(activity.getString(AppResources.api_url_email_submit), new EmailParams(email), new JwtHeaders(activity), cb);
    }

    public static void finish(Activity activity, Callback cb) {
        post(activity.getString(AppResources.api_url_email_finish), new UuidParams(), new JwtHeaders(activity), cb);
    }

    /**
     * POSTs the form with the headers; shared by the helpers of this package.
     */
    static void post(String url, Map<String, String> form, Map<String, String> headers, Callback cb) {
        // Form fields and headers are added in the maps' iteration order.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        enqueue(request.build(), cb);
    }

    /**
     * Success is a JSON answer with "code" 0. A transport failure, other text, or another code
     * fails with an "errMsg" (the server's own when it sends one).
     */
    static void enqueue(Request request, Callback cb) {
        // Each request builds its own OkHttpClient.
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so errMsg is never null.
                cb.onResult(false, ErrorBuilder.buildError(String.valueOf(e.getLocalizedMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json;
                try {
                    json = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    cb.onResult(false, ErrorBuilder.buildError(e.getMessage()));
                    return;
                }
                // A missing code reads as -1. For example, {"code":3} fails with errMsg "code 3",
                // while {"code":3,"errMsg":"x"} passes through whole.
                int code = json.optInt("code", -1);
                if (code == 0) {
                    cb.onResult(true, json);
                } else {
                    cb.onResult(false, json.has("errMsg") ? json : ErrorBuilder.buildError("code " + code));
                }
            }
        });
    }
}
