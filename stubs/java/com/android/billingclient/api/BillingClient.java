// Stand-in for Play Billing's BillingClient: connects at once (posted), lists the products tests add with addProduct,
// and answers unpaid: a purchase flow ends USER_CANCELED (1) with no purchase; the purchase and history lists hold
// only what a test recorded with addPurchase. clear() forgets both.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void addProduct(SkuDetails product) {
        products.add(product);
    }

    public static void addPurchase(Purchase purchase) throws JSONException {
        purchases.add(purchase);
        history.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
    }

    public static void clear() {
        products.clear();
        purchases.clear();
        history.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no listener, or without enablePendingPurchases; Play Billing's build throws
         * in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
        return new BillingResult(0, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products)
            if (params.skus.contains(product.getSku()) && params.type.equals(product.getType())) found.add(product);
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(0, ""), found));
    }

    /**
     * skuType is ignored here, so every recorded purchase comes back; Play Billing lists only
     * purchases of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(purchases));
    }

    /**
     * The type is ignored here as well, where Play Billing returns only that type's history.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>(history);
        main.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(0, ""), records));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean owned = purchases.removeIf(p -> p.getPurchaseToken().equals(params.token));
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(owned ? 0 : 8, ""), params.token));
    }
}
