// Stand-in for Play Billing: the product type a purchase flow is given (SkuDetails is one).
package com.android.billingclient.api;

public abstract class l {
}
