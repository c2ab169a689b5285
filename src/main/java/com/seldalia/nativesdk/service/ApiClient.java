/*
 * Sends the SDK's HTTP calls with OkHttp to URLs stored in app resources. Each public method
 * checks its inputs, builds a form POST or a GET, and enqueues it. The request runs
 * asynchronously, and HttpCallback reports the outcome to the BooleanCallback. Input that fails a
 * check is reported at once on the caller's thread as false with a message, and no request is
 * sent. Form requests start from the shared fields, so SdkManager.packageName and
 * SdkManager.deviceId need their values before any call.
 */
package com.seldalia.nativesdk.service;

import android.app.Activity;
import android.text.TextUtils;

import app.ad.model.ThirdUserInfo;
import app.ad.callback.BooleanCallback;
import app.ad.sdk.AppResources;

import com.seldalia.nativesdk.manager.SdkManager;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ApiClient {

    /**
     * Fields shared by every form request. deviceId is taken from SdkManager.deviceId.
     */
    private static FormBody.Builder baseFormBuilder() {
        // The values are read from SdkManager each time a request is built, not cached here.
        return new FormBody.Builder()
                .add("platform", "gp")
                .add("appId", SdkManager.packageName)
                .add("deviceId", SdkManager.deviceId);
    }

    private static void enqueueRequest(Request request, BooleanCallback callback) {
        // A new client is built for every request, so calls share no connection pool or settings.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request)
                .enqueue(new HttpCallback(callback));
    }

    public static void postUserInfo(Activity activity, ThirdUserInfo userInfo, String provider, BooleanCallback callback) {
        if (userInfo == null) {
            if (callback != null)
                callback.onBoolean(false, "userInfo is empty");
            return;
        }
        String url = activity.getString(AppResources.api_url_union_user);
        // Adds the third-party user fields on top of the shared fields from baseFormBuilder.
        FormBody formBody = baseFormBuilder()
                .add("platform", "Android".toLowerCase())
                .add("app_id", SdkManager.packageName)
                .add("device_id", SdkManager.deviceId)
                .add("user_type", provider)
                .add("user_id", userInfo.getUuid())
                .add("user_name", userInfo.getUserName())
                .add("user_avatar", userInfo.getAvatar())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        enqueueRequest(request, callback);
    }

    public static void postPolicyAccept(Activity activity, String uuid, String provider, String version, BooleanCallback callback) {
        if (TextUtils.isEmpty(uuid)) {
            if (callback != null)
                callback.onBoolean(false, "user id is empty");
            return;
        }
        // The accept field carries the accepted policy version alongside the user's id and
        // provider.
        FormBody form = baseFormBuilder()
                .add("user_type", provider)
                .add("user_id", uuid)
                .add("accept", version)
                .build();

        Request request = new Request.Builder()
                .url(activity.getString(AppResources.api_url_policy))
                .post(form)
                .build();

        enqueueRequest(request, callback);
    }

    public static void getCrossingConfig(Activity activity, String locale, BooleanCallback callback) {
        // The query is built by plain concatenation: the package name, platform fixed at 1, and
        // the locale exactly as given.
        Request request = new Request.Builder()
                .url(activity.getString(AppResources.api_url_crossing) + "?package_name=" + SdkManager.packageName + "&platform=1&lang=" + locale)
                .build();

        enqueueRequest(request, callback);
    }

    // check if the version is required to upgrade, pkg-> package name
    public static void checkUpgrade(Activity activity, String pkg, String version, BooleanCallback callback) {
        if (pkg == null || version == null) {
            if (callback != null)
                callback.onBoolean(false, "packageName or versionCode is null");
            return;
        }

        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so a bad
        // resource is reported instead of throwing.
        HttpUrl httpUrl = HttpUrl.parse(activity.getString(AppResources.api_url_check_upgrade));
        if (httpUrl == null) {
            if (callback != null)
                callback.onBoolean(false, "url parse null");
            return;
        }

        // addQueryParameter percent-encodes each value where needed before it goes into the query.
        HttpUrl.Builder builder = httpUrl.newBuilder();
        builder.addQueryParameter("packageName", pkg);
        builder.addQueryParameter("publish", "gp");
        builder.addQueryParameter("versionCode", version);

        Request request = new Request.Builder()
                .url(builder.build())
                .get()
                .build();

        enqueueRequest(request, callback);
    }
}
