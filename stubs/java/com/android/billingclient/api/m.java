// Stand-in for Play Billing's SkuDetailsParams: the skus and type to look up.
package com.android.billingclient.api;

import java.util.List;

public class m {
    final List<String> skus;
    final String type;

    m(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus;
        private String type;

        public a_2 a(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public a_2 a(String type) {
            this.type = type;
            return this;
        }

        public m a() {
            return new m(skus, type);
        }
    }
}
