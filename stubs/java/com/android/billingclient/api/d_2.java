// Stand-in for Play Billing's BillingFlowParams (the stand-in's flow needs nothing from it).
package com.android.billingclient.api;

public class d_2 {
    public static a_2 e() {
        return new a_2();
    }

    public static class a_2 {
        public a_2 a(l skuDetails) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
