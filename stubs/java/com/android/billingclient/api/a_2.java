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

public class a_2 {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<h> purchases = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final k listener;
    private boolean ready;

    a_2(k listener) {
        this.listener = listener;
    }

    public static void addProduct(SkuDetails product) {
        products.add(product);
    }

    public static void addPurchase(h purchase) throws JSONException {
        purchases.add(purchase);
        history.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
    }

    public static void clear() {
        products.clear();
        purchases.clear();
        history.clear();
    }

    public static a_3 a(Context context) {
        return new a_3();
    }

    public static class a_3 {
        private k listener;

        public a_3 b() {
            return this;
        }

        public a_3 a(k listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }

    public boolean a() {
        return ready;
    }

    public void a(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public e_2 a(Activity activity, d_2 params) {
        main.post(() -> listener.a(new BillingResult(1, "User canceled"), null));
        return new BillingResult(0, "");
    }

    public void a(m params, n detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products)
            if (params.skus.contains(product.getSku()) && params.type.equals(product.getType())) found.add(product);
        main.post(() -> detailsListener.a(new BillingResult(0, ""), found));
    }

    public h.a_2 a(String skuType) {
        return new h.a_2(new ArrayList<>(purchases));
    }

    public void a(String skuType, j historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>(history);
        main.post(() -> historyListener.a(new BillingResult(0, ""), records));
    }

    public void a(f params, g consumeListener) {
        boolean owned = purchases.removeIf(p -> p.getPurchaseToken().equals(params.token));
        main.post(() -> consumeListener.a(new BillingResult(owned ? 0 : 8, ""), params.token));
    }
}
