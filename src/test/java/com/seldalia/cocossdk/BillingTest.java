/*
 * Robolectric tests of the billing calls the script makes through CocosManager: connect, catalog,
 * purchase, owned purchases, purchase history and consume. Before the calls, products and
 * purchases are added to BillingClient's static lists, and BillingClient.clear empties them. Each
 * reply is JSON with a code and, where there is any, data. The tests fix how the product and
 * purchase JSON fields map to the names the script reads.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BillingTest extends SdkTestBase {
    /**
     * Product JSON for gem; the coin product is the same text with gem replaced.
     */
    private static final String GEM = "{\"productId\":\"gem\",\"type\":\"inapp\",\"title\":\"Gem\",\"description\":\"D\","
            + "\"iconUrl\":\"I\",\"price\":\"$1.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":1990000}";
    /**
     * purchaseTime is in milliseconds; the reply gives whole seconds, so 1700000000123 becomes
     * 1700000000.
     */
    private static final String PAID = "{\"productId\":\"gem\",\"purchaseToken\":\"t1\",\"purchaseTime\":1700000000123,"
            + "\"orderId\":\"o1\",\"developerPayload\":\"p\",\"purchaseState\":0}";

    private static void assertPurchase(JSONObject item, String paymentId) throws Exception {
        assertEquals("gem", item.getString("productID"));
        assertEquals(1700000000L, item.getLong("purchaseTime"));
        assertEquals("t1", item.getString("purchaseToken"));
        // signedRequest is the signature, then --GP--, then the Base64 of the purchase JSON.
        assertEquals("sig--GP--" + Base64.getEncoder().encodeToString(PAID.getBytes()), item.getString("signedRequest"));
        // paymentID is the orderId for owned purchases and empty for history entries.
        assertEquals(paymentId, item.getString("paymentID"));
        assertEquals("p", item.getString("developerPayload"));
    }

    @Test
    public void connectListBuyConsumeAndListPurchases() throws Exception {
        BillingClient.addProduct(new SkuDetails(GEM));
        BillingClient.addProduct(new SkuDetails(GEM.replace("gem", "coin")));
        BillingClient.addPurchase(new Purchase(PAID, "sig"));
        // onReady connects the client and replies code 0.
        CocosManager.onReady("r");
        assertEquals("{\"code\":0}", reply("r").toString());

        CocosManager.getCatalogAsync("gem,coin", "c");
        // Catalog entries come back in the order of the requested ids, with iconUrl renamed
        // imageURI.
        JSONArray catalog = reply("c").getJSONArray("data");
        assertEquals(2, catalog.length());
        JSONObject gem = catalog.getJSONObject(0);
        assertEquals("gem", gem.getString("productID"));
        assertEquals("Gem", gem.getString("title"));
        assertEquals("D", gem.getString("description"));
        assertEquals("I", gem.getString("imageURI"));
        assertEquals("$1.99", gem.getString("price"));
        assertEquals("USD", gem.getString("priceCurrencyCode"));
        assertEquals("coin", catalog.getJSONObject(1).getString("productID"));

        CocosManager.purchaseAsync("coin", "p");
        // Buying coin replies code 1 with an empty data array.
        assertEquals("{\"code\":1,\"data\":[]}", reply("p").toString());

        CocosManager.getPurchasesAsync("q");
        JSONObject owned = reply("q");
        assertEquals(0, owned.getInt("code"));
        assertEquals(1, owned.getJSONArray("data").length());
        assertPurchase(owned.getJSONArray("data").getJSONObject(0), "o1");

        CocosManager.getPurchasesHistoryAsync("hi");
        JSONObject history = reply("hi");
        assertEquals(0, history.getInt("code"));
        assertPurchase(history.getJSONArray("data").getJSONObject(0), "");

        // Consume echoes the token it was given.
        CocosManager.consumePurchaseAsync("t1", "k");
        assertEquals("{\"code\":0,\"data\":{\"purchaseToken\":\"t1\"}}", reply("k").toString());
    }

    @Test
    public void billingResultRules() throws Exception {
        CocosManager.getCatalogAsync("gem", "c0");
        CocosManager.purchaseAsync("gem", "p0");
        CocosManager.consumePurchaseAsync("t1", "k0");
        CocosManager.getPurchasesAsync("q0");
        CocosManager.getPurchasesHistoryAsync("h0");
        // Before onReady every call replies only code -1.
        for (String cid : new String[] {"c0", "p0", "k0", "q0", "h0"}) assertEquals(cid, "{\"code\":-1}", reply(cid).toString());

        BillingClient.addProduct(new SkuDetails(GEM));
        BillingClient.addProduct(new SkuDetails(GEM.replace("gem", "coin")));
        CocosManager.onReady("r");
        reply("r");
        // A second onReady on a client that is already ready also replies 0.
        CocosManager.onReady("r2");
        assertEquals("{\"code\":0}", reply("r2").toString());

        // The ids are split on commas without trimming, so " coin" matches nothing and only gem
        // comes back.
        CocosManager.getCatalogAsync("gem, coin", "c");
        JSONArray catalog = reply("c").getJSONArray("data");
        assertEquals(1, catalog.length());
        assertEquals("gem", catalog.getJSONObject(0).getString("productID"));

        CocosManager.purchaseAsync("none", "p1");
        // An unknown product id replies -3.
        assertEquals("{\"code\":-3}", reply("p1").toString());
        BillingClient.clear();
        // After clear, gem, which the earlier catalog returned, still gives code 1; coin, which no
        // catalog reply included, gives -3.
        CocosManager.purchaseAsync("gem", "p2");
        assertEquals(1, reply("p2").getInt("code"));
        CocosManager.purchaseAsync("coin", "p3");
        assertEquals(-3, reply("p3").getInt("code"));

        // A purchase with purchaseState 4 is left out, so the owned list is an empty array.
        BillingClient.addPurchase(new Purchase(PAID.replace("\"purchaseState\":0", "\"purchaseState\":4"), "sig"));
        CocosManager.getPurchasesAsync("q");
        assertEquals("{\"code\":0,\"data\":[]}", reply("q").toString());
    }
}
