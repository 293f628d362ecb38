/*
 * Runs the One Store payment flow for the game and reports every outcome to Unity through
 * ToUnityResult. pay asks the SDK server for the product and then for a new order id, and only
 * then connects to the store. Before buying, any unconsumed store purchases are confirmed, and a
 * new purchase starts only when none are pending. Each purchase is confirmed with the server using
 * the order id and extra data carried in its developer payload, and is consumed only after that.
 * checkOrder runs the pending-purchase confirmation on its own, and querySkuDetails reports prices
 * from store data, falling back to locally stored sku details.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.oneStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.PurchaseInfo;
import com.norravia.sdkcall.tools.entity.SDKSkudetails;
import com.norravia.sdkcall.tools.net.PayHttpClient;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public enum OneStorePayPlugin {
    /**
     * A single shared instance, so one OneStoreIapHelper and its store connection serve all calls.
     */
    INSTANCE;

    private OneStoreIapHelper iapHelper = new OneStoreIapHelper();

    public void pay(final Activity activity, final String skuId, final String extraData,
                    final String storeId, final String serverTag) {

        PayHttpClient.getInstance().service_get_product(new PayHttpClient.PurchaseCallback() {
            @Override
            public void onSuccess(Purchase p) {
                PayHttpClient.getInstance().service_create_order(skuId, extraData, storeId, serverTag, new PayHttpClient.CreateCallback() {
                    @Override
                    public void onSuccess(String orderId, String timestamp) {
                        // The store connection is made only after the server has issued an order
                        // id, because that id travels in the purchase payload.
                        init(activity, skuId, extraData, orderId);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LogUtil.e(t.getMessage());
                    }
                });

            }

            @Override
            public void onFailure(int code) {

            }
        }, 100051);
    }

    private void init(final Activity activity, final String skuId, final String extraData, final String orderId) {
        iapHelper.init(activity, new OneStoreIapHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                fixOrderAndPay(activity, skuId, extraData, orderId);
            }

            @Override
            public void onError(int code, String msg) {
                onErrorResponse(code, msg, orderId, extraData);
            }

            @Override
            public void onErrorNeedUpdateException() {
                onErrorNeedUpdateExceptionResponse(activity, orderId, extraData);
            }
        });
    }


    private void fixOrderAndPay(final Activity activity, final String skuId, final String extraData, final String orderId) {
        iapHelper.queryPurchasesAsync(new OneStoreIapHelper.OnQueryPurchasesListener() {
            @Override
            public void onSuccess(List<PurchaseData> data) {
                // If unconsumed purchases exist, they are confirmed and consumed instead, and the
                // new order is not paid in this call.
                if (data != null && data.size() > 0) {
                    confirmOrder(data);
                } else {
                    // 没有待修复的订单，直接发起支付
                    startPay(activity, skuId, orderId, extraData);
                }

            }

            @Override
            public void onError(int code, String msg) {
                onErrorResponse(code, msg, orderId, extraData);
            }

            @Override
            public void onErrorNeedUpdateException() {
                onErrorNeedUpdateExceptionResponse(activity, orderId, extraData);
            }
        });
    }

    private void startPay(final Activity activity, final String skuId, final String orderId, final String extraData) {
        iapHelper.pay(activity, skuId, orderId, extraData, new OneStoreIapHelper.OnPayListener() {
            @Override
            public void onSuccess(PurchaseData data) {
                // Wrapped in a one-element list so the purchase goes through the same confirmation
                // path as pending purchases.
                List<PurchaseData> datas = new ArrayList<>(1);
                datas.add(data);
                confirmOrder(datas);
            }

            @Override
            public void onError(int code, String msg) {
                onErrorResponse(code, msg, orderId, extraData);
            }

            @Override
            public void onErrorNeedUpdateException() {
                onErrorNeedUpdateExceptionResponse(activity, orderId, extraData);
            }
        });
    }

    /**
     * For each purchase, the payload is parsed back into PurchaseInfo to recover the order id and
     * extra data set in OneStoreIapHelper.pay. The signature and raw purchase data go to the
     * server for checking. Only a server success leads to consumption and the Unity result, so
     * after a server failure the purchase stays unconsumed.
     */
    private void confirmOrder(List<PurchaseData> purchaseList) {
        for (final PurchaseData purchase : purchaseList) {
            String purchase_data = purchase.getDeveloperPayload();
            Gson gs = NorraViaUtils.getInstance().getGs();
            final PurchaseInfo purchaseInfo = gs.fromJson(purchase_data, PurchaseInfo.class);
            PayHttpClient.getInstance().service_confirm_order(purchaseInfo.getDevelopOrderId(), purchaseInfo.getDevelopExtraData(),
                    purchase.getSignature(), purchase.getPurchaseData(), new PayHttpClient.CCallback() {
                        @Override
                        public void onSuccess(Map<String, Object> map_payResult) {
                            // 与服务端交互，成功后 然后客户端消耗
                            iapHelper.consumeAsync(purchase, map_payResult);
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
        }
    }

    /**
     * Confirms leftover purchases without starting a new one; it returns at once when offline, and
     * every error is ignored.
     */
    public void checkOrder(final Activity activity) {
        if (!isOnline(activity)) return;
        iapHelper.init(activity, new OneStoreIapHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                iapHelper.queryPurchasesAsync(new OneStoreIapHelper.OnQueryPurchasesListener() {
                    @Override
                    public void onSuccess(List<PurchaseData> data) {
                        confirmOrder(data);
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }

                    @Override
                    public void onErrorNeedUpdateException() {

                    }
                });
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onErrorNeedUpdateException() {

            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        iapHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offline when the system has no connectivity service, has no active network, or that network
     * is not connected.
     */
    private boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Sends a failed payment result to Unity, carrying the order id and extra data so the game can
     * tell which order failed.
     */
    private void onErrorResponse(int code, String msg, String orderId, String extradata) {
        Map<String, Object> map_payResult = ToUnityResult.getInstance().payResult();
        map_payResult.put("R_CODE", code);
        map_payResult.put("R_MSG", msg);
        map_payResult.put("ORDERID", orderId);
        map_payResult.put("EXTRADATA", extradata);
        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
    }

    private void onErrorNeedUpdateExceptionResponse(Activity activity, String orderId, String extradata) {
        Map<String, Object> map_payResult = ToUnityResult.getInstance().payResult();
        // The same code getErrorCode gives for RESULT_NEED_UPDATE.
        map_payResult.put("R_CODE", 200270);
        map_payResult.put("R_MSG", "Requested feature is not supported by One Store on the current device.");
        map_payResult.put("ORDERID", orderId);
        map_payResult.put("EXTRADATA", extradata);
        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
    }

    /**
     * Expects a JSON array of sku id strings. If parsing fails partway, the ids read before the
     * failure are still queried; input that is not an array gives an empty list.
     */
    public void querySkuDetails(String skus) {
        final ArrayList<String> skuIdArray = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(skus);
            int size = jsonArray.length();

            for (int i = 0; i < size; i++) {
                String skuId = jsonArray.getString(i);
                skuIdArray.add(skuId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iapHelper.queryProductsAsync(skuIdArray, new OneStoreIapHelper.OnQueryProductsListener() {
            @Override
            public void onSuccess(HashMap<String, ProductDetail> productDetailArrayList) {
                querySkuDetailsFromLoc(skuIdArray, productDetailArrayList);
            }

            @Override
            public void onError(int code, String msg) {
                // On any store error, every sku falls back to local details.
                querySkuDetailsFromLoc(skuIdArray, null);
            }

            @Override
            public void onErrorNeedUpdateException() {
                querySkuDetailsFromLoc(skuIdArray, null);
            }
        });
    }

    /**
     * Builds one entry for each sku that has store or local details; skus with neither are left
     * out. Example: the store price "₩1,200" becomes "1,200", because everything except digits,
     * dots and commas is removed, and the currency for store entries is always the won sign. Local
     * entries take the symbol for their currency code from java.util.Currency.
     */
    private void querySkuDetailsFromLoc(ArrayList<String> skus, HashMap<String, ProductDetail> inapps) {
        List<Map<String, Object>> list_skuDetailNotify = new ArrayList<>();
        Map<String, Object> tmp_map = NorraViaUtils.getInstance().getStoreSkudetails();
        for (String sku : skus) {
            Map<String, Object> map = new HashMap<>();
            if (inapps != null && inapps.containsKey(sku)) {
                ProductDetail skuDetail = inapps.get(sku);
                if (skuDetail != null) {
                    String currency = "₩";
                    map.put("ID", skuDetail.getProductId());
                    map.put("PRICE", skuDetail.getPrice().replaceAll("[^\\d.,]",""));
                    map.put("CURRENCY", currency);
                    list_skuDetailNotify.add(map);
                }
            } else {
                SDKSkudetails skuDetails = (SDKSkudetails) tmp_map.get(sku);
                if (skuDetails != null) {
                    String currency = Currency.getInstance(skuDetails.getCurrency()).getSymbol();
                    map.put("ID", skuDetails.getProductStoreId());
                    map.put("PRICE", skuDetails.getPrice() + "");
                    map.put("CURRENCY", currency);
                    list_skuDetailNotify.add(map);
                }
            }
        }

        Map<String, Object> skuDetailNotify = new HashMap<>();

        // With no entries at all, Unity gets code 200350 and an empty string for R_SKUS instead of
        // an empty array.
        if (list_skuDetailNotify.size() == 0) {
            skuDetailNotify.put("R_CODE", 200350);
            skuDetailNotify.put("R_SKUS", "");
            skuDetailNotify.put("R_MSG", "failed.");
        } else {
            skuDetailNotify.put("R_CODE", 0);
            skuDetailNotify.put("R_SKUS", new JSONArray(list_skuDetailNotify));
            skuDetailNotify.put("R_MSG", "success.");
        }
        skuDetailNotify.put("METHOD", "OnQuerySkuDetailsNotify");
        ToUnityResult.getInstance().setCallbackInfo(skuDetailNotify);
    }
}
