// Stand-in for Play Billing's Purchase: a history record's JSON plus orderId and purchaseState
// (4 is pending, anything else purchased); and its PurchasesResult.
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.List;

/**
 * Extends PurchaseHistoryRecord here; in Play Billing the two are separate classes.
 */
public class Purchase extends PurchaseHistoryRecord {

    public Purchase(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? 2 : 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
