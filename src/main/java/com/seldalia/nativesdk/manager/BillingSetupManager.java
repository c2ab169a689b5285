/*
 * Specializes BillingManager so the billing setup result code is forwarded to a JSON callback with
 * a null payload; when no callback is given, the code is only logged.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;

import app.ad.callback.JsonObjectCallback;
import app.ad.support.AppUtils;

class BillingSetupManager extends BillingManager {
    final JsonObjectCallback setupListener;
    final SdkManager owner;

    BillingSetupManager(SdkManager owner, Activity activity, JsonObjectCallback setupListener) {
        super(activity);
        this.owner = owner;
        this.setupListener = setupListener;
    }

    @Override
    void onSetupFinished(int resultCode) {
        AppUtils.logDebug("onBillingSetupFinished " + resultCode);
        if(setupListener != null) setupListener.onJsonObject(resultCode, null);
    }
}
