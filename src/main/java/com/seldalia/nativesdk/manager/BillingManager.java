/*
 * Wraps a Play Billing client tied to one Activity. Construction builds the client on the UI
 * thread and starts its connection, with setup reported through a BillingSetupListener to
 * onSetupFinished, which subclasses override. Purchases started by launchBillingFlow report back
 * through onPurchasesUpdated to the listener stored at launch. The query and consume methods pass
 * straight to the client with the caller's listeners, so callers should check isClientCreated or
 * isClientReady first; only querySkuDetails checks for a null client itself.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;

import app.ad.support.AppUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Implements PurchasesUpdatedListener so the purchase result callback
 * onPurchasesUpdated(BillingResult, List<Purchase>) lands here and is forwarded to the listener
 * stored by launchBillingFlow.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final Activity activity;
    /**
     * Stays null until the posted UI-thread task runs, so it can still be null right after the
     * constructor returns.
     */
    private BillingClient billingClient = null;
    private PurchaseListener purchaseListener;

    interface PurchaseListener {
        void onPurchasesResult(int resultCode, List<Purchase> list);
    }

    BillingManager(Activity activity) {
        this.activity = activity;
        initBillingClient();
    }

    private void initBillingClient() {
        activity.runOnUiThread(() -> {
            // Registering this object as the listener is what routes purchase results to
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
            // Runs in the same UI-thread task, so startConnection always sees the client just
            // built.
            startConnection();
        });
    }

    Boolean isClientCreated() {
        return billingClient != null;
    }

    Boolean isClientReady() {
        // Created alone may still mean connecting; ready means created and connected.
        return billingClient != null && billingClient.isReady();
    }

    void startConnection() {
        billingClient.startConnection(new BillingSetupListener(this));
    }

    void onSetupFinished(int resultCode) {
        throw null;
    }

    @Override
    protected void finalize() {
        AppUtils.logDebug("BillingManager finalize");
    }

    void launchBillingFlow(SkuDetails skuDetails, PurchaseListener listener) {
        // Only one listener is kept: each new flow replaces the previous one, so any later result
        // goes to the newest listener.
        this.purchaseListener = listener;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        AppUtils.logDebug("billingResult: " + billingResult.getDebugMessage());
    }

    // result of a purchase flow
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Results that arrive before any launchBillingFlow call are dropped.
        if(purchaseListener == null) return;
        purchaseListener.onPurchasesResult(billingResult.getResponseCode(), purchases);
    }

    void querySkuDetails(final List<String> skuList, final String skuType, final SkuDetailsResponseListener listener) {

        // A null or empty list returns without ever calling the listener.
        if (skuList == null || skuList.isEmpty()) return;

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType);
        if (billingClient != null) {
            billingClient.querySkuDetailsAsync(builder.build(), listener);
        } else {
            AppUtils.logDebug("mBillingClient is null");
        }
    }

    List<Purchase> queryPurchases(String skuType) {
        // Synchronous query that dereferences the client directly, so it requires
        // isClientCreated() to be true.
        return billingClient.queryPurchases(skuType).getPurchasesList();
    }

    void queryPurchaseHistory(String skuType, PurchaseHistoryResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(skuType, listener);
    }

    void consumeToken(String purchaseToken, ConsumeResponseListener listener) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), listener);
    }
}
