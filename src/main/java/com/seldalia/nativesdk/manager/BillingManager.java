package com.seldalia.nativesdk.manager;

import android.app.Activity;

import app.ad.support.AppUtils;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;

import java.util.List;

/**
 * Implements k so the purchase result callback a(e_2, List<h>) lands here and is forwarded to the
 * listener stored by launchBillingFlow.
 */
public class BillingManager implements k {
    private final Activity activity;
    private com.android.billingclient.api.a_2 billingClient = null;
    private PurchaseListener purchaseListener;

    interface PurchaseListener {
        void onPurchasesResult(int resultCode, List<h> list);
    }

    BillingManager(Activity activity) {
        this.activity = activity;
        initBillingClient();
    }

    private void initBillingClient() {
        // The client is built and connected inside a posted UI-thread block, so billingClient
        // stays null until it runs; isClientCreated reports that state.
        activity.runOnUiThread(() -> {
            com.android.billingclient.api.a_2.a_3 builder = com.android.billingclient.api.a_2.a(activity);
            builder.b();
            builder.a(this);
            billingClient = builder.a();
            startConnection();
        });
    }

    Boolean isClientCreated() {
        return billingClient != null;
    }

    Boolean isClientReady() {
        return billingClient != null && billingClient.a();
    }

    void startConnection() {
        // The setup result comes back through a BillingSetupListener that is given this manager.
        billingClient.a(new BillingSetupListener(this));
    }

    void onSetupFinished(int resultCode) {
        throw null;
    }

    @Override
    protected void finalize() {
        AppUtils.logDebug("BillingManager finalize");
    }

    void launchBillingFlow(l params, PurchaseListener listener) {
        // Only the most recent listener is kept, so a second launch redirects results of any
        // earlier flow to the new listener.
        this.purchaseListener = listener;
        com.android.billingclient.api.d_2.a_2 builder = com.android.billingclient.api.d_2.e();
        builder.a(params);
        d_2 flowParams = builder.a();
        // Launch the billing flow
        e_2 responseCode = billingClient.a(activity, flowParams);
        AppUtils.logDebug("billingResult: " + responseCode.a());
    }

    // result of a purchase flow
    @Override
    public void a(e_2 billingResult, List<h> purchases) {
        // Results arriving before any flow was launched are dropped.
        if(purchaseListener == null) return;
        purchaseListener.onPurchasesResult(billingResult.b(), purchases);
    }

    void querySkuDetails(final List<String> skuList, final String skuType, final n listener) {

        // A null or empty list returns at once and the listener is never called.
        if (skuList == null || skuList.isEmpty()) return;

        m.a_2 builder = m.c();
        builder.a(skuList);
        builder.a(skuType);
        // If initialization has not yet run, the query is skipped and the listener is never
        // called.
        if (billingClient != null) {
            billingClient.a(builder.a(), listener);
        } else {
            AppUtils.logDebug("mBillingClient is null");
        }
    }

    List<h> queryPurchases(String skuType) {
        return billingClient.a(skuType).a();
    }

    void consumePurchase(String purchaseToken, j listener) {
        billingClient.a(purchaseToken, listener);
    }

    void consumeToken(String purchaseToken, g listener) {
        com.android.billingclient.api.f.a_2 builder = com.android.billingclient.api.f.b();
        builder.a(purchaseToken);
        f consumeParams = builder.a();
        billingClient.a(consumeParams, listener);
    }
}
