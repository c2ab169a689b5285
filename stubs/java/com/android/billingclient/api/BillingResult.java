// Stand-in for Play Billing's BillingResult under its real name.
package com.android.billingclient.api;

public class BillingResult extends e_2 {
    BillingResult(int code, String message) {
        super(code, message);
    }
}
