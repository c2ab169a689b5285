/*
 * Passes the Play Billing connection outcome to its BillingManager. A finished setup hands the
 * library's response code to onSetupFinished, and a lost service connection hands -1 to the same
 * method.
 */
package com.seldalia.nativesdk.manager;

import app.ad.support.AppUtils;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener implements BillingClientStateListener {

    final BillingManager owner;

    BillingSetupListener(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        AppUtils.logDebug("onBillingSetupFinished: " + billingResult.getDebugMessage());
        owner.onSetupFinished(billingResult.getResponseCode());
    }

    @Override
    public void onBillingServiceDisconnected() {
        AppUtils.logDebug("onBillingServiceDisconnected");
        // -1 is the library's SERVICE_DISCONNECTED response code, so the owner sees a dropped
        // connection through the same path as a setup result.
        owner.onSetupFinished(-1);
    }
}
