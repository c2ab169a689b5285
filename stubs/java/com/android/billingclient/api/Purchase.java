// Stand-in for Play Billing's Purchase: a history record's JSON plus orderId and purchaseState
// (4 is pending, anything else purchased).
package com.android.billingclient.api;

import org.json.JSONException;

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
}
