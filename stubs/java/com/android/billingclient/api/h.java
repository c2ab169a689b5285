// Stand-in for Play Billing's Purchase (shrunk name) and its PurchasesResult (a_2).
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.List;

public class h extends Purchase {
    public h(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }

    public static class a_2 {
        private final List<h> purchases;

        a_2(List<h> purchases) {
            this.purchases = purchases;
        }

        public List<h> a() {
            return purchases;
        }
    }
}
