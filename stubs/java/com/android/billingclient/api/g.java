// Stand-in for Play Billing's ConsumeResponseListener.
package com.android.billingclient.api;

public interface g {
    void a(e_2 result, String purchaseToken);
}
