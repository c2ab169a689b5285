// Stand-in for Play Billing's SkuDetailsResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface n {
    void a(e_2 result, List<SkuDetails> details);
}
