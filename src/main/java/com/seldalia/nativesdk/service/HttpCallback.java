/*
 * Adapts OkHttp's asynchronous callback to a BooleanCallback. A network failure reports false with
 * the exception's message, and any received response reports true with the body text.
 */
package com.seldalia.nativesdk.service;

import app.ad.callback.BooleanCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class HttpCallback implements Callback {

    final BooleanCallback callback;

    HttpCallback(BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (callback != null) {
            callback.onBoolean(false, e.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // true means a response arrived, whatever its HTTP status. string() reads the body and
        // closes it, and the else branch closes the response when there is no callback to read it.
        if (callback != null) {
            ResponseBody body = response.body();
            String info = "";
            if (body != null) {
                info = body.string();
            }
            callback.onBoolean(true, info);
        } else {
            response.close();
        }
    }
}
