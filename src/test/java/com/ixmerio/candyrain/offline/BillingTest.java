/*
 * Robolectric tests of the googlePlay billing, store page and review commands, each run against a
 * new Page. Before a purchase, the tests set the store up through BillingClient's offerProduct and
 * payNextPurchase. They send commands with Page.invoke and read the answers two ways: as events
 * delivered to the named listener, and as handler callbacks found in the ConchJNI log.
 * callbacks(3) and callbacks(7) pick out the queryUnUsed and doPay callbacks by the handler
 * numbers these tests pass.
 */
package com.ixmerio.candyrain.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.getcapacitor.JSObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Billing, store page and review: AdPlugin invoke of googlePlay, answers as listener events. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Prefix of the log line that carries a handler callback's JSON, which is closed by a
     * parenthesis.
     */
    private static final String CALLBACK = "RunJS: androidcallback00(";
    private Page page;

    @Before
    public void start() {
        page = new Page();
    }

    private List<JSObject> gp(String func, String params, String eventName) {
        return page.invoke("googlePlay", func, params, eventName);
    }

    private JSObject doPay(String productId) {
        // Every doPay uses order o1 and handler 7, and it must produce exactly one doPay event.
        List<JSObject> events = gp("doPay", "{\"productId\":\"" + productId + "\",\"orderId\":\"o1\",\"handler\":7}", "doPay");
        assertEquals(1, events.size());
        return events.get(0);
    }

    /** The store offers the product and the user pays the next sheet; then the page buys it. */
    private JSObject pay(String productId) {
        // Without offerProduct the product is unknown, and without payNextPurchase the sheet comes
        // back cancelled; doPayFailsForUnknownProductAndCancelledSheet covers both cases.
        BillingClient.offerProduct(page.activity, productId, "0.99");
        BillingClient.payNextPurchase(page.activity);
        return doPay(productId);
    }

    private JSONArray owned() throws Exception {
        // productList holds the ids of the purchases that are still owned.
        List<JSObject> events = gp("Purchase.getPurchases", "{}", "Purchase.getPurchases");
        assertEquals(1, events.size());
        assertTrue(events.get(0).getBoolean("success"));
        return events.get(0).getJSONArray("productList");
    }

    /** The handler callbacks the engine received for this handler, in order. */
    private List<JSONObject> callbacks(int handler) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            if (!item.msg.startsWith(CALLBACK)) continue;
            // Strips the prefix and the closing parenthesis, then keeps this handler's callbacks
            // in log order.
            JSONObject cb = new JSONObject(item.msg.substring(CALLBACK.length(), item.msg.length() - 1));
            if (cb.getInt("handler") == handler) found.add(cb);
        }
        return found;
    }

    private static JSONObject params(JSONObject callback) throws Exception {
        // Any nonzero code fails here, before the params string is parsed.
        assertEquals(0, callback.getInt("code"));
        return new JSONObject(callback.getString("params"));
    }

    /** queryUnUsed with handler 3: the purchase infos of its callback (one callback expected). */
    private JSONArray unUsed() throws Exception {
        // Counting first lets a test call this more than once and look only at the callback that
        // this call added.
        int before = callbacks(3).size();
        gp("queryUnUsed", "{\"handler\":3}", null);
        List<JSONObject> cbs = callbacks(3);
        assertEquals(before + 1, cbs.size());
        // The code puts a List, which org.json writes as a string: read it either way.
        return new JSONArray(params(cbs.get(before)).get("purchaseInfos").toString());
    }

    @Test
    public void getCatalogSendsTheNineteenProducts() throws Exception {
        List<JSObject> events = gp("Purchase.getCatalog", "{}", "Purchase.getCatalog");
        assertEquals(1, events.size());
        assertTrue(events.get(0).getBoolean("success"));
        JSONArray products = events.get(0).getJSONArray("products");
        // A set counts distinct ids, so a repeated id would bring the count below 19.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < products.length(); i++) ids.add(products.getJSONObject(i).getString("productID"));
        assertEquals(19, ids.size());
        JSONObject coins = products.getJSONObject(1);
        assertEquals("t1_coins_2k", coins.getString("productID"));
        assertEquals("0.99", coins.getString("price"));
    }

    @Test
    public void getPurchasesAndQueryUnUsedReportWhatIsOwned() throws Exception {
        assertEquals(0, owned().length());
        gp("queryUnUsed", "{\"handler\":3}", null);
        // With nothing owned, queryUnUsed sends no callback at all rather than an empty list.
        assertTrue(callbacks(3).isEmpty());

        JSONObject purchase = pay("t1_coins_5k").getJSONObject("purchase");
        assertEquals("[\"t1_coins_5k\"]", owned().toString());
        JSONArray infos = unUsed();
        assertEquals(1, infos.length());
        JSONObject info = infos.getJSONObject(0);
        assertEquals("t1_coins_5k", info.getString("productId"));
        // The unused info matches the purchase from the doPay event by token and order id, and it
        // names the app's package.
        assertEquals(purchase.getString("purchaseToken"), info.getString("token"));
        assertEquals(purchase.getString("orderId"), info.getString("orderId"));
        assertEquals("com.ixmerio.candyrain.offline", info.getString("packageId"));
    }

    @Test
    public void doPayPaidIsAcknowledgedAndReported() throws Exception {
        JSObject event = pay("t1_coins_2k");
        // A paid purchase reports Success in the event and a handler 7 callback whose receipt is
        // the purchase token.
        assertEquals("Success", event.getString("consumeStatus"));
        JSONObject purchase = event.getJSONObject("purchase");
        assertEquals("t1_coins_2k", purchase.getString("productId"));
        String token = purchase.getString("purchaseToken");

        List<JSONObject> cbs = callbacks(7);
        assertEquals(1, cbs.size());
        JSONObject receipt = params(cbs.get(0));
        assertEquals(token, receipt.getString("receipt"));
        assertEquals("googlePlayBuySuccess", receipt.getString("msg"));

        JSONObject info = unUsed().getJSONObject(0);
        assertEquals(purchase.getString("orderId"), info.getString("orderId"));
        // The purchase is still owned and unused, but it is already acknowledged.
        assertTrue(new JSONObject(info.getString("purchase")).getBoolean("acknowledged"));
    }

    @Test
    public void doPayFailsForUnknownProductAndCancelledSheet() throws Exception {
        // With nothing offered, the purchase fails with error 3 and a null productDetails message.
        JSObject unknown = doPay("t1_coins_2k");
        assertEquals("Error", unknown.getString("consumeStatus"));
        assertEquals("buy error 3, productDetails is null.", unknown.getString("errorMessage"));

        BillingClient.offerProduct(page.activity, "t1_coins_2k", "0.99");
        // The product is offered but the sheet is not paid, so the purchase comes back as
        // USER_CANCELED with error 2.
        JSObject cancelled = doPay("t1_coins_2k");
        assertEquals("Error", cancelled.getString("consumeStatus"));
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, cancelled.getInt("responseCode"));
        assertTrue(cancelled.getString("errorMessage").startsWith("buy error 2, "));

        // Neither failure sends a handler callback or leaves anything owned.
        assertTrue(callbacks(7).isEmpty());
        assertEquals(0, owned().length());
    }

    @Test
    public void consumePurchaseAndPayResultConsumeOwnedPurchases() throws Exception {
        pay("t1_coins_2k");
        pay("t1_coins_5k");
        List<JSObject> consumed = gp("Purchase.consumePurchase", "{}", "Purchase.consumePurchase");
        // One event per owned purchase, two here.
        assertEquals(2, consumed.size());
        for (JSObject e : consumed) assertTrue(e.getBoolean("success"));
        assertEquals(0, owned().length());

        pay("t1_coins_13k");
        // A result with success 0 consumes nothing; with success 1 the third purchase is consumed,
        // and its event lands in the same consumed list, which the listener keeps filling.
        gp("onPayResult", "{\"success\":0}", null);
        assertEquals(1, owned().length());
        gp("onPayResult", "{\"success\":1}", null);
        assertEquals(3, consumed.size());
        assertTrue(consumed.get(2).getBoolean("success"));
        assertEquals(0, owned().length());
    }

    @Test
    public void openGooglePlayOpensTheStorePage() {
        gp("openGooglePlay", "{}", null);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        // The store intent may be started from the activity or from the application context, so
        // both are checked.
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.ixmerio.candyrain.offline"), intent.getData());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void showGoogleReviewLaunchesTheReviewFlow() {
        gp("showGoogleReview", "{}", null);
        // One review flow is launched, and one log line records the successful show.
        assertEquals(1, ShadowLog.getLogsForTag("ReviewManager").size());
        assertEquals(1, ShadowLog.getLogsForTag("googlePlay").stream()
                .filter(l -> l.msg.equals(" googleplayreview ================== show isSuccessful")).count());
    }
}
