package com.norravia.sdkcall.tools.plugin.PayEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.Purchase;
import com.kddi.market.alml.lib.ALMLClient;
import com.norravia.sdkcall.tools.net.PayHttpClient;
import com.norravia.sdkcall.tools.plugin.LoginEvents.AmazonStorePlugin;
import com.norravia.sdkcall.tools.plugin.PayEvent.amazon.AmazonPurchaseDataSource;
import com.norravia.sdkcall.tools.plugin.PayEvent.samsung.SamsungUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.twitch.prime.PrimeHttpRqe;
import com.norravia.sdkcall.tools.utils.DBUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.onestore.iap.api.PurchaseClient;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import start.Host;

/**
 * The purchase jobs from Unity's calls, against the backend stand-in and each store: Google Play
 * through the billing library (no Play Store here, so billing is unavailable), the other stores
 * through their stand-ins, which only these tests set to answer paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private static final String SDK = "com.norravia.sdkcall.NorraVia.";
    private Host host;
    private BackendServer server;
    private int seen;

    @Test
    public void googlePlayRecordsTheOrderThenBillingIsUnavailable() throws Exception {
        start("google", "LOCATION", "kr");
        // In Korea a buyer who has not confirmed being of age is refused first.
        assertEquals(200380, buy("SDKBuy(\"gem_60\", \"1\", \"g1\")").getInt("R_CODE"));
        host.run(SDK + "SDKConfrimUnder()");
        JSONObject result = buy("SDKBuy(\"gem_60\", \"1\", \"g1\")");
        assertEquals(200240, result.getInt("R_CODE"));
        assertEquals("g1", result.getString("EXTRADATA"));
        String order = result.getString("ORDERID");
        assertEquals("googleplay", server.order(order).get("storeId"));
        assertEquals(order, DBUtils.getInstance().selectisData("googleplay.gem_60").getOrderId());
        // The same extra data again is refused before any order.
        assertEquals(200370, buy("SDKBuy(\"gem_300\", \"1\", \"g1\")").getInt("R_CODE"));
        assertEquals(1, server.orderIds().size());
    }

    @Test
    public void aGooglePurchaseWithNothingToConfirmDoesNotHoldBackTheNext() throws Exception {
        start("google");
        String order = buy("SDKBuy(\"gem_60\", \"1\", \"g2\")").getString("ORDERID");
        // Play hands over owned purchases: one of no order of this app (consumed unconfirmed), then
        // the one of the recorded order, which is confirmed with the server from the local record.
        GooglePayUtils.INSTANCE.confirm(purchase("other.sku", "GPA.1"));
        Purchase paid = purchase("googleplay.gem_60", "GPA.2");
        GooglePayUtils.INSTANCE.confirm(paid);
        // The server records the confirmation before its answer reaches the app, which frees the next.
        until(() -> (Boolean) server.order(order).get("confirmed") && !GooglePayUtils.isConfirm);
        assertEquals(paid.getOriginalJson(), server.order(order).get("receiptInfo"));
        // A payload that is no order of this app, and the server out of reach: the failure is counted.
        server.stop();
        JSONObject json = new JSONObject(purchase("other.sku", "GPA.3").getOriginalJson()).put("developerPayload", "x");
        GooglePayUtils.INSTANCE.confirm(new Purchase(json.toString(), "signature.GPA.3"));
        until(() -> Integer.valueOf(2).equals(NorraViaUtils.getInstance().getSp().getSharedPreference("GPA.3", 1)));
    }

    @Test
    public void amazonPaidReceiptIsConfirmedGrantedAndFulfilled() throws Exception {
        start("amazon");
        // The game asks the prices first (only Google prices are answered).
        host.run(SDK + "QuerySkuDetails(\"[\\\"gem_60\\\"]\")");
        assertEquals(200130, next("OnQuerySkuDetailsNotify").getInt("R_CODE"));
        assertEquals(200240, buy("SDKBuy(\"gem_60\", \"1\", \"a0\")").getInt("R_CODE"));
        host.run("!install com.amazon.venezia");
        assertEquals(200220, buy("SDKBuy(\"gem_60\", \"1\", \"a1\")").getInt("R_CODE"));
        PurchasingService.setPaid(true);
        try {
            JSONObject result = buy("SDKBuy(\"gem_60\", \"1\", \"a2\")");
            assertEquals(0, result.getInt("R_CODE"));
            Map<String, Object> order = server.order(result.getString("ORDERID"));
            assertEquals("a2", order.get("extraData"));
            String receipt = (String) order.get("receiptData");
            assertTrue(PurchasingService.fulfilled.contains(receipt));
            AmazonPurchaseDataSource receipts = new AmazonPurchaseDataSource(host.activity());
            receipts.open();
            assertEquals(AmazonPurchaseDataSource.PurchaseStatus.FULFILLED,
                    receipts.getPurchaseRecord(receipt, "").getStatus());

            // The app dies before the Appstore's answer reaches it; at its next start its init
            // registers its listener again, and the user comes back to it.
            host.run("com.amazon.device.iap.PurchasingService.registerListener($app, proxy)");
            host.run(SDK + "SDKBuy(\"gem_300\", \"1\", \"a3\")");
            until(() -> host.saw("callback PurchasingListener.onPurchaseResponse"));
            String lost = server.orderIds().get(server.orderIds().size() - 1);
            host.run("com.norravia.sdkcall.tools.plugin.PayEvent.amazon.AmazonIapManager.initAmazon()");
            host.run("!resume");
            until(() -> sent("OnBuyNotify", "\"R_CODE\":0", lost));
            String settled = (String) server.order(lost).get("receiptData");
            until(() -> PurchasingService.fulfilled.contains(settled));
        } finally {
            PurchasingService.setPaid(false);
        }
    }

    @Test
    public void samsungSettlesLeftoversFirstAndTheCheckAfterLoginIsItsOwn() throws Exception {
        start("samsung", "IAP_MODE_DEBUG", true);
        JSONObject cancelled = buy("SDKBuy(\"gem_60\", \"1\", \"s0\")");
        assertEquals(200231, cancelled.getInt("R_CODE"));
        String old = cancelled.getString("ORDERID");
        IapHelper.setPaid(true);
        try {
            // The store holds an item paid for that order and never consumed.
            host.run("$store = com.samsung.android.sdk.iap.lib.helper.IapHelper.getInstance($app)");
            host.run("$store.startPayment(\"samsung.gem_60\", "
                    + "\"{\\\"ORDERID\\\":\\\"" + old + "\\\",\\\"EXTRADATA\\\":\\\"s0\\\"}\", true, proxy)");
            JSONObject settled = buy("SDKBuy(\"gem_60\", \"1\", \"s1\")");
            assertEquals(0, settled.getInt("R_CODE"));
            assertEquals(old, settled.getString("ORDERID"));
            assertEquals(true, server.order(old).get("confirmed"));
            // The check after login finds nothing and buys nothing.
            host.run(SDK + "SDKLogin(0, \"\", \"\", false)");
            next("OnLoginNotify");
            host.run("!wait 1000");
            assertFalse(sent("OnBuyNotify"));
            JSONObject paid = buy("SDKBuy(\"gem_60\", \"1\", \"s2\")");
            assertEquals(0, paid.getInt("R_CODE"));
            assertEquals("s2", server.order(paid.getString("ORDERID")).get("extraData"));
        } finally {
            IapHelper.setPaid(false);
        }
    }

    @Test
    public void oneStoreBuysInTheContentActivityAndSettlesOnResume() throws Exception {
        start("onestore");
        JSONObject cancelled = buy("SDKBuy(\"gem_60\", \"1\", \"o0\")");
        assertEquals(200340, cancelled.getInt("R_CODE"));
        String old = cancelled.getString("ORDERID");
        PurchaseClient.setPaid(true);
        try {
            // The store holds a purchase of that order, never consumed.
            host.run("$store = new com.onestore.iap.api.PurchaseClient($app, \"local_onestore_public_key\")");
            host.run("$store.connect(proxy)");
            host.run("$store.launchPurchaseFlowAsync(5, $activity, 2001, \"gem_60\", \"\", \"inapp\", "
                    + "\"{\\\"ORDERID\\\":\\\"" + old + "\\\",\\\"EXTRADATA\\\":\\\"o0\\\"}\", \"\", false, proxy)");
            host.run(SDK + "SDKOnResume()");
            JSONObject settled = next("OnBuyNotify");
            assertEquals(0, settled.getInt("R_CODE"));
            assertEquals(old, settled.getString("ORDERID"));
            JSONObject paid = buy("SDKAuBuy(\"gem_300\", \"1\", \"o1\")");
            assertEquals(0, paid.getInt("R_CODE"));
            assertEquals("o1", server.order(paid.getString("ORDERID")).get("extraData"));
        } finally {
            PurchaseClient.setPaid(false);
        }
    }

    @Test
    public void auIssuesVerifiesAndInvalidatesTheReceipt() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        start("au", "APP_AUKEY", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP),
                "APP_AUPACKAGENAME", "com.pridevel.azurlane");
        JSONObject cancelled = buy("SDKBuy(\"gem_60\", \"1\", \"u0\")");
        assertEquals(200220, cancelled.getInt("R_CODE"));
        ALMLClient.setPaid(keys.getPrivate());
        try {
            JSONObject paid = buy("SDKBuy(\"gem_60\", \"1\", \"u1\")");
            assertEquals(0, paid.getInt("R_CODE"));
            Map<String, Object> order = server.order(paid.getString("ORDERID"));
            assertEquals("au", order.get("storeId"));
            assertTrue(((String) order.get("receiptInfo")).contains("\"itemId\":\"au.gem_60\""));
        } finally {
            ALMLClient.setPaid(null);
        }
    }

    @Test
    public void querySkuDetailsAnswersTheServerPricesWhenPlayIsUnavailable() throws Exception {
        start("google");
        host.run(SDK + "QuerySkuDetails(\"[\\\"gem_300\\\"]\")");
        JSONObject result = next("OnQuerySkuDetailsNotify");
        assertEquals(0, result.getInt("R_CODE"));
        JSONObject sku = new JSONArray(result.getString("R_SKUS")).getJSONObject(0);
        assertEquals("gem_300", sku.getString("ID"));
        assertEquals("4.99", sku.getString("PRICE"));
        assertEquals("USD", sku.getString("CURRENCY"));
        host.run(SDK + "QuerySkuDetails(\"[\\\"gem_9\\\"]\")");
        assertEquals(200120, next("OnQuerySkuDetailsNotify").getInt("R_CODE"));
    }

    @Test
    public void primeOffersAtATimeAndANotificationOfTheSignedInUser() throws Exception {
        start("amazon");
        server.addPrimeOffer("com.pridevel.azurlane", "offer-jan", "2024-01-01T00:00:00Z", "2024-02-01T00:00:00Z");
        server.addPrimeOffer("com.pridevel.azurlane", "offer-mar", "2024-03-01T00:00:00Z", "2024-04-01T00:00:00Z");
        server.addPrimeOffer("other.game", "offer-other", "2024-01-01T00:00:00Z", "2024-02-01T00:00:00Z");
        host.run(SDK + "SDKGetPrime(\"2024-01-15T00:00:00Z\")");
        JSONObject offers = next("OnAmazonPrimNotify");
        assertEquals(0, offers.getInt("R_CODE"));
        assertEquals("[\"offer-jan\"]", offers.getJSONArray("offer_ids").toString());

        // Before any Amazon login or link the notification's sign-in cannot start, and the caller hears it.
        for (String name : new String[]{"amazonAccessToken", "requestContext"}) {
            Field field = AmazonStorePlugin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(AmazonStorePlugin.getInstance(), null);
        }
        host.run(SDK + "SDKNotify(\"offer-jan\")");
        assertEquals(100221, next("OnAmazonPrimNotify").getInt("R_CODE"));
        host.run("com.amazon.identity.auth.device.api.authorization.AuthorizationManager.userSignsIn(\"Pat\", \"pat@example.com\")");
        host.run(SDK + "SDKLogin(10, \"\", \"\", true)");
        assertEquals(0, next("OnLoginNotify").getInt("R_CODE"));
        host.run(SDK + "SDKNotify(\"offer-jan\")");
        JSONObject notified = next("OnAmazonPrimNotify");
        assertEquals(0, notified.getInt("R_CODE"));
        assertEquals("offer-jan", notified.getJSONArray("offer_ids").getString(0));
        assertEquals("offer-jan", server.primeFulfillments().get(0).get("offerId"));

        // A token the service does not know is refused, and nothing is recorded.
        PrimeHttpRqe.getInstance().notfiy_prime("unknown-token", "offer-mar");
        assertEquals(100404, next("OnAmazonPrimNotify").getInt("R_CODE"));
        assertEquals(1, server.primeFulfillments().size());

        // The membership check asks the service's facets with the user's token.
        PrimeHttpRqe.getInstance().checkPrimeFaceID(server.issueToken("amazon", "amzn1.account.P", "Pat"));
        until(() -> server.requests().stream()
                .anyMatch(r -> r.get("path").equals("benefits/authenticated-customer/facets")));
    }

    /** A new app and the server stand-in; SDKInit for the store, with these settings, and a guest login. */
    private void start(String store, Object... settings) throws Exception {
        // PayHttpClient keeps the server URL it was first made with, and SamsungUtils the store of the
        // app it was first made in: each test has its own server and app.
        for (Class<?> singleton : new Class<?>[]{PayHttpClient.class, SamsungUtils.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        host = new Host();
        host.run("!server");
        server = (BackendServer) host.run("$server");
        for (int i = 0; i < settings.length; i += 2) {
            server.settings().put((String) settings[i], settings[i + 1]);
        }
        seen = UnityPlayer.messages.size();
        host.run(SDK + "SDKInit($url, \"" + store + "\", true, false)");
        assertEquals(0, next("OnInitNotify").getInt("R_CODE"));
        host.run(SDK + "SDKLogin(0, \"\", \"\", false)");
        assertEquals(0, next("OnLoginNotify").getInt("R_CODE"));
    }

    private JSONObject buy(String call) throws Exception {
        host.run(SDK + call);
        return next("OnBuyNotify");
    }

    /** The next Unity message of this METHOD, waiting up to 10 s. */
    private JSONObject next(String method) throws Exception {
        for (int i = 0; i < 50; i++) {
            while (seen < UnityPlayer.messages.size()) {
                String line = UnityPlayer.messages.get(seen++);
                if (line.contains("\"METHOD\":\"" + method + "\"")) {
                    return new JSONObject(line.substring(line.indexOf('(') + 1, line.length() - 1));
                }
            }
            host.run("!wait 200");
        }
        throw new AssertionError("no " + method);
    }

    /** Whether a message of this METHOD, with these texts, came since the last one read. */
    private boolean sent(String method, String... texts) {
        return UnityPlayer.messages.subList(seen, UnityPlayer.messages.size()).stream()
                .anyMatch(line -> line.contains("\"METHOD\":\"" + method + "\"")
                        && java.util.Arrays.stream(texts).allMatch(line::contains));
    }

    private void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            host.run("!wait 200");
        }
        assertTrue(done.call());
    }

    private static Purchase purchase(String sku, String orderId) throws Exception {
        return new Purchase(new JSONObject().put("orderId", orderId).put("packageName", "com.pridevel.azurlane")
                .put("productId", sku).put("purchaseTime", 1L).put("purchaseState", 0)
                .put("purchaseToken", "token." + orderId).toString(), "signature." + orderId);
    }
}
