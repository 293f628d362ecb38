/*
 * Runs all Google Play billing work for consumable in-app products through one shared client. Each
 * public request is wrapped as a Request and passed to execute. execute runs it at once when
 * connected, or queues it and starts a single connection whose outcome runs or fails the whole
 * queue. Results go to every listener in the listeners map. Each listener receives a flag telling
 * whether it belongs to the activity that made the request, matched by class name. Purchase
 * results come back through purchasesUpdatedListener and rely on purchaseTag and purchaseInfo,
 * which purchaseInApp set beforehand. onDestroy drops the client when the last listener leaves.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.util;

import android.app.Activity;

import com.norravia.sdkcall.tools.entity.PurchaseInfo;
import com.norravia.sdkcall.tools.plugin.PayEvent.BillingUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One Google Play BillingClient for the app, for in-app (consumable) products. Requests made while
 * the client is not connected wait for the connection, which is started on demand. Events go to
 * every listener added, one listener per activity class.
 */
public class GoogleBillingUtil {

    /**
     * The stage reported to onFail and the other listener callbacks. A connection failure during a
     * purchase is reported as SETUP, and one during a consume as COMSUME.
     */
    public enum GoogleBillingListenerTag {
        SETUP,
        PURCHASE,
        COMSUME,
    }

    public interface QueryPurchasesCallback {
        void onQueryPurchasesCallback(List<Purchase> list);
    }

    /** A request that needs a connected client; onFailed gets the setup's response code. */
    private interface Request {
        void run();

        void onFailed(int responseCode);
    }

    /**
     * Gets the query's response code and the product list. queryDetails passes an empty list when
     * there were no skus or no result.
     */
    private interface DetailsCallback {
        void onDetails(int responseCode, List<ProductDetails> list);
    }

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final GoogleBillingUtil mGoogleBillingUtil = new GoogleBillingUtil();
    /**
     * Set only by setSkus. While it is empty, queryInventoryInApp logs and returns.
     */
    private static String[] inAppSkus = new String[0];
    /**
     * True by default, so purchases are consumed automatically until setIsAutoConsumeAsync(false)
     * is called.
     */
    private static boolean isAutoConsumeAsync = true;

    /**
     * Null before build, after a failed build and after onDestroy. While it is null, execute fails
     * each request with SERVICE_DISCONNECTED.
     */
    private BillingClient mBillingClient;
    /**
     * Keyed by activity class name, in insertion order. Re-adding a listener for the same class
     * replaces it but keeps its place in the order.
     */
    private final Map<String, OnGoogleBillingListener> listeners = new LinkedHashMap<>();
    /**
     * Requests held until the connection started by the first of them finishes.
     */
    private final List<Request> waiting = new ArrayList<>();
    // The purchase in progress, for the results that arrive through onPurchasesUpdated.
    private String purchaseTag;
    /**
     * The purchase in progress, passed back to the listener callbacks.
     */
    private PurchaseInfo purchaseInfo;

    private GoogleBillingUtil() {
    }

    public static GoogleBillingUtil getInstance() {
        return mGoogleBillingUtil;
    }

    /**
     * The in-app products that queryInventoryInApp looks up. Subscriptions are not sold, so the
     * second list is not used.
     */
    public static void setSkus(String[] inAppSkus, String[] subsSkus) {
        // The array is copied, so later changes to the caller's array do not affect it. A null
        // array becomes empty.
        GoogleBillingUtil.inAppSkus = inAppSkus == null ? new String[0] : inAppSkus.clone();
    }

    /**
     * When true, each purchase is consumed as soon as it arrives; when false the caller consumes it
     * through consumeAsync.
     */
    public static void setIsAutoConsumeAsync(boolean isAutoConsumeAsync) {
        GoogleBillingUtil.isAutoConsumeAsync = isAutoConsumeAsync;
    }

    /**
     * Adds the listener of this activity, replacing the one it added before.
     */
    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener listener) {
        listeners.put(tag(activity), listener);
        return this;
    }

    /**
     * Creates the client if there is none. Returns null when the billing library cannot be set up.
     */
    public GoogleBillingUtil build(Activity activity) {
        if (mBillingClient == null) {
            try {
                // On success the purchase listener is attached here, so every purchase update for
                // this client goes to purchasesUpdatedListener.
                mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .build();
            } catch (Throwable t) {
                LogUtil.e("billing client:" + t);
                // The client stays null, so a later purchaseInApp reports onBillingNull and other
                // requests fail with SERVICE_DISCONNECTED.
                return null;
            }
        }
        return this;
    }

    /**
     * Looks up the products set by setSkus; the result goes to onQuerySuccess.
     */
    public void queryInventoryInApp(final Activity activity) {
        if (inAppSkus.length == 0) {
            LogUtil.e("queryInventoryInApp: no skus");
            return;
        }
        execute(new Request() {
            @Override
            public void run() {
                queryDetails(Arrays.asList(inAppSkus), new DetailsCallback() {
                    @Override
                    public void onDetails(int responseCode, List<ProductDetails> list) {
                        // On a failed query or setup, listeners are not called; the failure is
                        // only logged.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            LogUtil.e("queryInventoryInApp:" + responseCode);
                            return;
                        }
                        for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet()) {
                            // Every listener receives the same list. The flag is true only for the
                            // listener of the activity that asked.
                            e.getValue().onQuerySuccess(BillingClient.ProductType.INAPP, list, e.getKey().equals(tag(activity)));
                        }
                    }
                });
            }

            @Override
            public void onFailed(int responseCode) {
                LogUtil.e("queryInventoryInApp setup:" + responseCode);
            }
        });
    }

    public void queryProduct(final List<String> skus, final BillingUtils.QueryBillingCallback callback) {
        execute(new Request() {
            @Override
            public void run() {
                queryDetails(skus, new DetailsCallback() {
                    @Override
                    public void onDetails(int responseCode, List<ProductDetails> list) {
                        // The callback gets exactly one outcome. An empty sku list gives onSuccess
                        // with an empty list and no call to Play.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            callback.onSuccess(list);
                        } else {
                            callback.onFailure(responseCode);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int responseCode) {
                callback.onFailure(responseCode);
            }
        });
    }

    /**
     * Launches the Play purchase of one product. The outcome arrives in onPurchaseSuccess, or in
     * onFail / onNoProduct / onError / onBillingNull with this purchaseInfo.
     */
    public void purchaseInApp(final Activity activity, final String sku, final PurchaseInfo purchaseInfo) {
        // Stored before anything else because the final outcome arrives through
        // purchasesUpdatedListener, which has no other way to know the requester.
        this.purchaseTag = tag(activity);
        this.purchaseInfo = purchaseInfo;
        // This check runs before execute so that a missing client reports onBillingNull rather
        // than a disconnected failure.
        if (mBillingClient == null) {
            for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet()) {
                e.getValue().onBillingNull(GoogleBillingListenerTag.PURCHASE, e.getKey().equals(purchaseTag), purchaseInfo);
            }
            return;
        }
        execute(new Request() {
            @Override
            public void run() {
                queryDetails(Collections.singletonList(sku), new DetailsCallback() {
                    @Override
                    public void onDetails(int responseCode, List<ProductDetails> list) {
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            fail(GoogleBillingListenerTag.PURCHASE, responseCode, purchaseTag, purchaseInfo, null);
                            return;
                        }
                        // An unknown sku gives OK with no details, and that is reported as
                        // onNoProduct.
                        if (list == null || list.isEmpty()) {
                            for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet()) {
                                e.getValue().onNoProduct(GoogleBillingListenerTag.PURCHASE, e.getKey().equals(purchaseTag), purchaseInfo);
                            }
                            return;
                        }
                        try {
                            // This runs before the flow parameters are built. Any exception here
                            // or in launchBillingFlow is reported as onError.
                            HookUtil.doSetPayloadToBillingClient(mBillingClient, purchaseInfo.getPurchaseInfo(purchaseInfo));
                            BillingFlowParams params = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(Collections.singletonList(
                                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build()))
                                    .build();
                            int code = mBillingClient.launchBillingFlow(activity, params).getResponseCode();
                            // A code of OK only means the purchase screen opened. The result
                            // itself comes later through onPurchasesUpdated.
                            if (code != BillingClient.BillingResponseCode.OK) {
                                fail(GoogleBillingListenerTag.PURCHASE, code, purchaseTag, purchaseInfo, null);
                            }
                        } catch (Exception ex) {
                            LogUtil.e("launchBillingFlow:" + ex);
                            for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet()) {
                                e.getValue().onError(GoogleBillingListenerTag.PURCHASE, e.getKey().equals(purchaseTag), purchaseInfo);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(int responseCode) {
                fail(GoogleBillingListenerTag.SETUP, responseCode, purchaseTag, purchaseInfo, null);
            }
        });
    }

    /**
     * Consumes one purchase; map_payResult comes back unchanged in onConsumeSuccess or onFail.
     */
    public void consumeAsync(final Activity activity, final Purchase purchase, final Map<String, Object> map_payResult) {
        // The activity's class name becomes the tag, so only its listener sees the flag set.
        consume(tag(activity), purchase, map_payResult);
    }

    public void queryPurchasesInApp(final Activity activity, final QueryPurchasesCallback callback) {
        execute(new Request() {
            @Override
            public void run() {
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                // On failure the callback is never called, and only a log line is
                                // written.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    callback.onQueryPurchasesCallback(list);
                                } else {
                                    LogUtil.e("queryPurchasesInApp:" + billingResult.getResponseCode());
                                }
                            }
                        });
            }

            @Override
            public void onFailed(int responseCode) {
                LogUtil.e("queryPurchasesInApp setup:" + responseCode);
            }
        });
    }

    /**
     * Removes this activity's listener; the connection is closed once no listener is left.
     */
    public void onDestroy(Activity activity) {
        listeners.remove(tag(activity));
        // The client is ended and dropped only when the last listener leaves. After that, build
        // must run again before any request can succeed.
        if (listeners.isEmpty() && mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // An OK code with a null list goes to the else branch, which calls onFail with code
            // OK.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet()) {
                        e.getValue().onPurchaseSuccess(purchase, e.getKey().equals(purchaseTag));
                    }
                    // Only PURCHASED purchases are consumed automatically. Pending ones are
                    // reported to the listeners but left unconsumed, and the consume receives no
                    // result map.
                    if (isAutoConsumeAsync && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        consume(purchaseTag, purchase, null);
                    }
                }
            } else {
                fail(GoogleBillingListenerTag.PURCHASE, billingResult.getResponseCode(), purchaseTag, purchaseInfo, null);
            }
        }
    };

    /**
     * The tag marks which listener started the consume. map_payResult is passed through unchanged,
     * and it is null for automatic consumes.
     */
    private void consume(final String tag, final Purchase purchase, final Map<String, Object> map_payResult) {
        execute(new Request() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet()) {
                                        e.getValue().onConsumeSuccess(purchase, e.getKey().equals(tag), map_payResult);
                                    }
                                } else {
                                    fail(GoogleBillingListenerTag.COMSUME, billingResult.getResponseCode(), tag, null, map_payResult);
                                }
                            }
                        });
            }

            @Override
            public void onFailed(int responseCode) {
                fail(GoogleBillingListenerTag.COMSUME, responseCode, tag, null, map_payResult);
            }
        });
    }

    /**
     * Every listener receives the failure. The flag is true for the one whose class name equals
     * tag.
     */
    private void fail(GoogleBillingListenerTag listenerTag, int responseCode, String tag, PurchaseInfo info, Map<String, Object> map_payResult) {
        LogUtil.e("google billing " + listenerTag + " failed:" + responseCode);
        for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet()) {
            e.getValue().onFail(listenerTag, responseCode, e.getKey().equals(tag), info, map_payResult);
        }
    }

    private void queryDetails(List<String> skus, final DetailsCallback callback) {
        // An empty or null sku list is answered at once with OK and an empty list, so Play is
        // never asked.
        if (skus == null || skus.isEmpty()) {
            callback.onDetails(BillingClient.BillingResponseCode.OK, new ArrayList<ProductDetails>());
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
                        // A null result is replaced with an empty list, so callers can check
                        // isEmpty on it.
                        callback.onDetails(billingResult.getResponseCode(),
                                result == null ? new ArrayList<ProductDetails>() : result.getProductDetailsList());
                    }
                });
    }

    /**
     * Runs the request now if the client is connected. Otherwise it waits for the connection,
     * which the first waiting request starts; a failed setup fails every waiting request. Without a
     * client (after onDestroy) the request fails at once.
     */
    private void execute(Request request) {
        // This happens before build or after onDestroy: the request fails at once, and it is not
        // queued.
        if (mBillingClient == null) {
            request.onFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            return;
        }
        if (mBillingClient.isReady()) {
            request.run();
            return;
        }
        waiting.add(request);
        // Only the first waiting request starts a connection. For example, with two requests made
        // while disconnected, the first is queued and connects, the second just joins the queue,
        // and both run in order on OK.
        if (waiting.size() > 1) {
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                LogUtil.e("google billing setup:" + code);
                if (code == BillingClient.BillingResponseCode.OK) {
                    // onSetupSuccess is sent to the listeners before the queued requests run.
                    for (OnGoogleBillingListener listener : listeners.values()) {
                        listener.onSetupSuccess(true);
                    }
                }
                finishWaiting(code);
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.e("google billing service disconnected");
                // A disconnect fails only the requests still waiting. If the queue is empty
                // nothing is reported, and the next request reconnects.
                finishWaiting(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        });
    }

    private void finishWaiting(int responseCode) {
        // The queue is copied and cleared before looping. A request queued while the loop runs
        // then goes to a fresh list and starts its own connection.
        List<Request> requests = new ArrayList<>(waiting);
        waiting.clear();
        for (Request r : requests) {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                r.run();
            } else {
                r.onFailed(responseCode);
            }
        }
    }

    private static String tag(Activity activity) {
        // A null activity gives the tag "". The flag is then true only for a listener also stored
        // under "".
        return activity == null ? "" : activity.getClass().getName();
    }
}
