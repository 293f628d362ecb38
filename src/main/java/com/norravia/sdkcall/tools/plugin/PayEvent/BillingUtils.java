/*
 * Wraps a Google Play billing helper behind a lazily created shared instance. initBilling
 * registers an inner listener, builds the helper and starts an in-app inventory query, while
 * queryProduct, purchase and handlePurchase forward to that helper. Results come back through the
 * listener, which caches product details by product id in skuDictionary, passes owned purchases it
 * finds to GooglePayUtils.confirm, and turns errors into R_CODE/R_MSG maps handed to
 * ToUnityResult. setSkus must run before initBilling for its ids to reach the helper. purchase and
 * handlePurchase call initBilling themselves while the helper is still null.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.SDKStatus;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.PurchaseInfo;
import com.norravia.sdkcall.tools.plugin.PayEvent.util.GoogleBillingUtil;
import com.norravia.sdkcall.tools.plugin.PayEvent.util.OnGoogleBillingListener;
import com.norravia.sdkcall.tools.utils.DBUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingUtils {
    private static BillingUtils instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static BillingUtils getInstance() {
        if (instance == null) {
            instance = new BillingUtils();
        }
        return instance;
    }

    /**
     * Product ids handed to GoogleBillingUtil.setSkus inside initBilling; the value is passed on
     * as it is, so it is null if setSkus was never called.
     */
    private String[] skus;

    public void setSkus(String[] skus) {
        this.skus = skus;
    }

    /**
     * Maps a billing response code to a new map holding R_CODE and R_MSG. Each if tests one
     * distinct code, so at most one branch matches. For example, 7 gives 200280 with the
     * already-owned message, and 0 gives 0 with "Success.". A code not listed, such as 9, keeps
     * R_CODE 100223 and an empty R_MSG. onFail copies both keys into the Unity result map.
     */
    public static Map<String, Object> getResponseMessage(int response) {
        int r = 100223;
        String msg = "";
        if (response == 3) {
            r = 200240;
            msg = "Billing API version is not supported for the type requested.";
        }
        if (response == 5) {
            r = 200250;
            msg = "Invalid arguments provided to the API.";
        }
        if (response == 6) {
            r = 200260;
            msg = "Fatal error during the API action.";
        }
        if (response == -2) {
            r = 200270;
            msg = "Requested feature is not supported by Play Store on the current device.";
        }
        if (response == 7) {
            r = 200280;
            msg = "Failure to purchase since item is already owned.";
        }
        if (response == 8) {
            r = 200290;
            msg = "Failure to consume since item is not owned.";
        }
        if (response == 4) {
            r = 200300;
            msg = "Requested product is not available for purchase.";
        }
        if (response == 0) {
            r = 0;
            msg = "Success.";
        }
        if (response == -1) {
            r = 200310;
            msg = "Play Store service is not connected now - potentially transient state.";
        }
        if (response == 2) {
            r = 200330;
            msg = "Network connection is down.";
        }
        if (response == 1) {
            r = 200340;
            msg = "User pressed back or canceled a dialog.";
        }
        if (response == 8001) {
            r = 200350;
            msg = "Connect playservices success,but sdk get skuid failed.";
        }
        if (response == 8002) {
            r = 200360;
            msg = "Connect play Services failed.";
        }
        Map<String, Object> result = new HashMap<>();
        result.put("R_CODE", r);
        result.put("R_MSG", msg);
        return result;
    }

    public GoogleBillingUtil googleBillingUtil;

    /**
     * Does nothing when NorraVia.instance is null, and googleBillingUtil then stays null.
     * queryProduct, purchase and handlePurchase dereference googleBillingUtil after this, so they
     * require NorraVia.instance to be set.
     */
    public void initBilling() {
        if (NorraVia.instance != null) {
            DBUtils.getInstance().creads(NorraVia.instance);
            // Ids and the consume mode are set on the helper class before build, because the
            // helper is created right after them.
            GoogleBillingUtil.setSkus(skus, null);
            // Automatic consume is off, so purchases are consumed only when handlePurchase calls
            // consumeAsync.
            GoogleBillingUtil.setIsAutoConsumeAsync(false);
            // The listener is an inner-class instance, so its callbacks read this object's
            // googleBillingUtil field; onDestory hands the context to the helper's onDestroy.
            googleBillingUtil = GoogleBillingUtil.getInstance()
                    //添加事件监听，不要忘记removeGoogleBillingListener
                    .addOnGoogleBillingListener(
                            NorraVia.instance,
                            new OnMyGoogleBillingListener()
                    ).build(NorraVia.instance);

            if (googleBillingUtil != null) {
                // Starts the inventory query at startup; its product details arrive in
                // OnMyGoogleBillingListener.onQuerySuccess.
                googleBillingUtil.queryInventoryInApp(NorraVia.instance);
            }
        }

    }


    /**
     * 查询商品
     *
     * @param netSkuList
     * @param queryBillingCallback
     */
    public void queryProduct(List<String> netSkuList, BillingUtils.QueryBillingCallback queryBillingCallback) {
        googleBillingUtil.queryProduct(netSkuList, queryBillingCallback);
    }

    /**
     * 发起支付
     *
     * @param skuid
     * @param purchaseInfo
     */
    public void purchase(String skuid, PurchaseInfo purchaseInfo) {
        // purchaseInfo is dereferenced here for the log, so it must not be null.
        LogUtil.e("google pay skuId:" + skuid + "\n" + purchaseInfo.toString());
        // Builds the helper on first use, which lets a purchase run even if
        // GooglePayUtils.initGooglePay was never called.
        if (googleBillingUtil == null) {
            initBilling();
        }
        googleBillingUtil.purchaseInApp(NorraVia.instance, skuid, purchaseInfo);
    }

    /**
     * Product details cached by product id and filled by onQuerySuccess; values are stored as
     * Object and are ProductDetails there.
     */
    private Map<String, Object> skuDictionary;

    public Map<String, Object> getSkuDictionary() {
        // Created on demand, so callers never get null here; setSkuDictionary(null) is replaced by
        // a fresh empty map on the next get.
        if (skuDictionary == null) {
            skuDictionary = new HashMap<>();
        }
        return skuDictionary;
    }

    public void setSkuDictionary(Map<String, Object> skuDictionary) {
        this.skuDictionary = skuDictionary;
    }

    /**
     * Consumes the purchase and passes map_payResult along with it. The listener's
     * onConsumeSuccess and the COMSUME branch of onFail forward a map of that name to Unity, so
     * the map decides what Unity hears.
     */
    public void handlePurchase(Purchase purchase, Map<String, Object> map_payResult) {
        if (googleBillingUtil == null) {
            initBilling();
        }
        googleBillingUtil.consumeAsync(NorraVia.instance, purchase, map_payResult);
    }


    /**
     * Turns helper callbacks into product caching, purchase confirmation and Unity result maps.
     */
    public class OnMyGoogleBillingListener extends OnGoogleBillingListener {
        @Override
        public void onSetupSuccess(boolean isFromCreate) {
            super.onSetupSuccess(isFromCreate);
            LogUtil.e("初始化成功");
        }

        @Override
        public void onQuerySuccess(String type, List<ProductDetails> list, boolean isFromCreate) {
            super.onQuerySuccess(type, list, isFromCreate);

            if (list != null && list.size() > 0) {
                if (list != null) {
                    if (list.size() > 0) {
                        for (ProductDetails p : list) {
                            String thisSku = p.getProductId();
                            String price = p.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            // Removes the currency symbol from the formatted price for the log
                            // only. For example, "$0.99" with currency USD in a US locale gives
                            // "0.99".
                            String priceStr = price.replace(Currency.getInstance(p.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()).getSymbol(), "");
                            LogUtil.e("SkuDetails: put sku == " + thisSku + "," + price + "," + priceStr);
                            Map<String, Object> dictionary = BillingUtils.getInstance().getSkuDictionary();
                            // Keeps the first ProductDetails seen for each id, so a later query
                            // never replaces a cached entry.
                            if (!dictionary.containsKey(thisSku)) {
                                dictionary.put(thisSku, p);
                            }
                        }
                    }
                }
                // After caching, every owned in-app purchase is sent to GooglePayUtils.confirm,
                // which also picks up purchases left unconfirmed earlier. If the helper is still
                // null, setup is rerun instead.
                if (googleBillingUtil == null) {
                    BillingUtils.this.initBilling();
                } else {
                    googleBillingUtil.queryPurchasesInApp(NorraVia.instance, new GoogleBillingUtil.QueryPurchasesCallback() {
                        @Override
                        public void onQueryPurchasesCallback(List<Purchase> gplist) {
                            // A null or empty purchase list confirms nothing.
                            if (gplist != null && gplist.size() > 0) {
                                for (int i = 0; i < gplist.size(); i++) {
                                    GooglePayUtils.INSTANCE.confirm(gplist.get(i));
                                }
                            }
                        }
                    });
                }
            } else {
                LogUtil.e("SkuDetails: list == null");
            }

        }

        @Override
        public void onPurchaseSuccess(Purchase purchase, boolean isFromCreate) {
            super.onPurchaseSuccess(purchase, isFromCreate);
            // Instead of confirming only the purchase passed in, this re-queries all owned in-app
            // purchases and sends each one to confirm.
            if (googleBillingUtil == null) {
                BillingUtils.this.initBilling();
            } else {
                LogUtil.e("purchase developToken:" + purchase.getDeveloperPayload());
                googleBillingUtil.queryPurchasesInApp(NorraVia.instance, new GoogleBillingUtil.QueryPurchasesCallback() {
                    @Override
                    public void onQueryPurchasesCallback(List<Purchase> gplist) {
                        for (int i = 0; i < gplist.size(); i++) {
                            GooglePayUtils.INSTANCE.confirm(gplist.get(i));
                        }
                    }
                });

            }
        }

        @Override
        public void onConsumeSuccess(Purchase purchase, boolean isFromCreate, Map<String, Object> map_payResult) {
            super.onConsumeSuccess(purchase, isFromCreate, map_payResult);
            // confirm's path without payload or local record consumes with a null map, so in that
            // case nothing reaches Unity.
            if (map_payResult != null) {
                ToUnityResult.getInstance().setCallbackInfo(map_payResult);
            }
        }


        @Override
        public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isFromCreate, PurchaseInfo purchaseInfo) {
            super.onError(tag, isFromCreate, purchaseInfo);
            LogUtil.d("onError onError onError onError");
            // Error reports start from the base pay-result map; order id and extra data are added
            // only when the failing call had a PurchaseInfo.
            Map<String, Object> result = ToUnityResult.getInstance().payResult();
            result.put("R_CODE", 200220);
            result.put("R_MSG", tag + ", failed:onError");
            if (purchaseInfo != null) {
                result.put("ORDERID", purchaseInfo.getDevelopOrderId());
                result.put("EXTRADATA", purchaseInfo.getDevelopExtraData());
            }
            ToUnityResult.getInstance().setCallbackInfo(result);
        }


        @Override
        public void onBillingNull(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isFromCreate, PurchaseInfo purchaseInfo) {
            super.onBillingNull(tag, isFromCreate, purchaseInfo);
            LogUtil.d("onBillingNull onBillingNull onBillingNull onBillingNull");
            Map<String, Object> result = ToUnityResult.getInstance().payResult();
            // Same R_CODE that getResponseMessage gives for 8002.
            result.put("R_CODE", 200360);
            result.put("R_MSG", tag + ", failed:onBillingNull");
            if (purchaseInfo != null) {
                result.put("ORDERID", purchaseInfo.getDevelopOrderId());
                result.put("EXTRADATA", purchaseInfo.getDevelopExtraData());
            }
            ToUnityResult.getInstance().setCallbackInfo(result);
        }

        @Override
        public void onNoProduct(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isFromCreate, PurchaseInfo purchaseInfo) {
            super.onNoProduct(tag, isFromCreate, purchaseInfo);
            //未查询到此商品
            LogUtil.d("onNoProduct onNoProduct onNoProduct onNoProduct");
            Map<String, Object> result = ToUnityResult.getInstance().payResult();
            // Same R_CODE that getResponseMessage gives for 8001.
            result.put("R_CODE", 200350);
            result.put("R_MSG", tag + ", failed:onNoProduct");
            if (purchaseInfo != null) {
                result.put("ORDERID", purchaseInfo.getDevelopOrderId());
                result.put("EXTRADATA", purchaseInfo.getDevelopExtraData());
            }
            ToUnityResult.getInstance().setCallbackInfo(result);
        }


        @Override
        public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isFromCreate, PurchaseInfo purchaseInfo, Map<String, Object> map_payResult) {
            super.onFail(tag, responseCode, isFromCreate, purchaseInfo, map_payResult);
            LogUtil.d("onFail onFail onFail onFail onFail");
            Map<String, Object> result = ToUnityResult.getInstance().payResult();
            Map<String, Object> message = BillingUtils.getResponseMessage(responseCode);
            // Failures are reported only while the SDK status is PAY; in any other status they are
            // dropped without a Unity callback.
            if (NorraVia.status != SDKStatus.PAY) {
                return;
            }

            // A failed consume sends the map given to handlePurchase unchanged, so Unity gets the
            // server's confirm result even though the consume did not finish.
            if (tag == GoogleBillingUtil.GoogleBillingListenerTag.COMSUME) {
                LogUtil.e("200401;Payment consume failed:Google:" + map_payResult);
                if (map_payResult != null) {
                    ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                }
                return;
            }

            if (tag == GoogleBillingUtil.GoogleBillingListenerTag.SETUP) {
                for (String key : message.keySet()) {
                    result.put(key, message.get(key));
                }
            }
            // Writes the mapped code over the base map. For example, responseCode 1 gives R_CODE
            // 200340 with the cancel message.
            for (String key : message.keySet()) {
                result.put(key, message.get(key));
            }
            if (purchaseInfo != null) {
                result.put("ORDERID", purchaseInfo.getDevelopOrderId());
                result.put("EXTRADATA", purchaseInfo.getDevelopExtraData());
            }
            ToUnityResult.getInstance().setCallbackInfo(result);
        }
    }

    /**
     * Passed through queryProduct straight to the helper, which reports product details or a
     * response code.
     */
    public interface QueryBillingCallback {
        void onSuccess(List<ProductDetails> skuDetailsList);

        void onFailure(int responseCode);
    }

    public void onDestory() {
        // Does nothing when the helper was never built.
        if (googleBillingUtil != null) {
            googleBillingUtil.onDestroy(NorraVia.instance);
        }
    }

}
