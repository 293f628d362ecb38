/*
 * Drives a Google Play payment from server order creation to server confirmation, through the
 * single enum constant. pay creates an order on the server and stores a local record under the
 * store product id. Only when the insert returns 1 does it start the purchase through
 * BillingUtils; a result of -2 is reported to Unity as a duplicate. BillingUtils' listener later
 * passes owned purchases to confirm. confirm finds the order id in the purchase's developer
 * payload or in the local record, asks the server to confirm it and, on success, consumes the
 * purchase with the server's result map. Failed confirmations are counted per store order id in
 * shared preferences.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent;

import android.text.TextUtils;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.PurchaseInfo;
import com.norravia.sdkcall.tools.entity.SkuDatas;
import com.norravia.sdkcall.tools.net.PayHttpClient;
import com.norravia.sdkcall.tools.plugin.AppEvents.NorraViaAnalyticsPlugin;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.DBUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.android.billingclient.api.Purchase;

import java.util.Map;

public enum GooglePayUtils {
    INSTANCE;

    public void initGooglePay() {
        // Builds the helper and starts the inventory query, whose results can lead to confirm
        // calls for earlier purchases.
        BillingUtils.getInstance().initBilling();
    }

    /**
     * Neither pay nor confirm reads or writes this flag; only its accessors do.
     */
    private boolean isPaying = false;

    public void onDestory() {
        BillingUtils.getInstance().onDestory();
    }

    /**
     * @param skuId
     * @param extraData
     * @param product_spec
     * @param service_id
     */
    public void pay(String skuId, String extraData, String product_spec, String service_id) {
        // skuId is the SDK's id. It is turned into the store product id for both the local record
        // and the purchase, so confirm can find the record by the id the store reports.
        PayHttpClient.getInstance().service_create_order(skuId, extraData, product_spec, service_id, new PayHttpClient.CreateCallback() {
            @Override
            public void onSuccess(String orderID, String purchaseSign) {
                // Keeps the most recent server order id; each new order overwrites it.
                setOrderID(orderID);
                PurchaseInfo purchaseInfo = new PurchaseInfo(orderID, extraData);
                purchaseInfo.getPurchaseInfo(purchaseInfo);
                SkuDatas skuDatas = new SkuDatas();
                skuDatas.setSkuId(NorraViaUtils.getInstance().getGoogleStoreProductID(skuId));
                skuDatas.setExtraData(extraData);
                skuDatas.setOrderId(orderID);
                skuDatas.setAccessToken(NorraViaUtils.getInstance().getAccessToken());
                DBUtils.getInstance().insertData(skuDatas, new DBUtils.InsertReaultCallback() {
                    @Override
                    public void onInsertReault(int result) {
                        // -2 means the record already exists. Unity gets R_CODE 200280, the same
                        // code getResponseMessage gives for an already-owned item. Any result
                        // other than -2 or 1 starts nothing and reports nothing.
                        if (result == -2) {//重复订单,拦截
                            Map<String, Object> callbackInfo = ToUnityResult.getInstance().payResult();
                            callbackInfo.put("R_CODE", 200280);
                            callbackInfo.put("ORDERID", orderID);
                            callbackInfo.put("EXTRADATA", extraData);
                            ToUnityResult.getInstance().setCallbackInfo(callbackInfo);
                        } else if (result == 1) {
                            BillingUtils.getInstance().purchase(NorraViaUtils.getInstance().getGoogleStoreProductID(skuId), purchaseInfo);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                // A failed order creation is only logged; Unity receives no result from this path.
                LogUtil.e(e.getMessage());
            }
        });
    }

    /**
     * Set by confirm and cleared when the server answers the confirm, or at once when there is
     * nothing to confirm (path D). While it is true, confirm only handles purchases that are not
     * PURCHASED and have a local record.
     */
    public static boolean isConfirm = false;

    /**
     * 支付成功，回调
     *
     * @param purchase
     */
    public void confirm(Purchase purchase) {
        String skuID = "";
        // Uses the first product id of the purchase, or an empty string when the purchase has
        // none.
        if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
            if (purchase.getSkus().get(0) != null) {
                skuID = purchase.getSkus().get(0);
            }
        }
        // A missing id or more than one id is logged. For example, ids ["a","b"] confirm against
        // "a" only.
        if (TextUtils.isEmpty(skuID) || purchase.getSkus() != null && purchase.getSkus().size() > 1) {
            LogUtil.e("confirm-skus:" + purchase.getSkus().toString());
        }
        SkuDatas sdd = null;
        if (!TextUtils.isEmpty(skuID)) {
            // The local record is looked up only with a non-empty id, so a purchase without ids
            // always has a null record.
            sdd = DBUtils.getInstance().selectisData(skuID);
        }
        // Final copy so the path C failure callback can read the record.
        final SkuDatas skuDatas = sdd;

        int purState = purchase.getPurchaseState();
        // A purchase with a local record that is not PURCHASED, such as a pending one, is reported
        // to the server and analytics. It is then consumed with an R_CODE 200220 map that
        // onConsumeSuccess forwards to Unity. This check runs before isConfirm, so a confirmation
        // in progress never blocks it. A purchase in such a state without a record goes on to the
        // paths below.
        if (null != sdd && purState != Purchase.PurchaseState.PURCHASED) {
            PayHttpClient.getInstance().service_set_order_meta(sdd.getOrderId(), "Purchase state is " + purchase.getPurchaseState());
            String buglog13 = "confirm_order:"
                    + ",Purchase:" + purchase;
            NorraViaAnalyticsPlugin.getInstance().check_order_failed(sdd.getOrderId(), purchase.getOrderId(), buglog13);
            Map<String, Object> callbackInfo = ToUnityResult.getInstance().payResult();
            callbackInfo.put("R_CODE", 200220);
            callbackInfo.put("R_MSG", "Purchase state is " + purchase.getPurchaseState());
            callbackInfo.put("ORDERID", sdd.getOrderId());
            callbackInfo.put("EXTRADATA", sdd.getExtraData());
            BillingUtils.getInstance().handlePurchase(purchase, callbackInfo);
            return;
        }

        // Once set, later calls stop here until the flag is cleared; only path D below clears it
        // in this method.
        if (isConfirm) {
            return;
        }
        isConfirm = true;

        LogUtil.e((null == sdd) ? "没有充值记录" : ("充值记录:" + sdd.toString()));
        String developToken = purchase.getDeveloperPayload();
        if (!TextUtils.isEmpty(developToken)) {
            try {
                // Path A: the developer payload is read as a JSON PurchaseInfo, which supplies the
                // order id and extra data sent to the server.
                PurchaseInfo purchaseInfo = NorraViaUtils.getInstance().getGs().fromJson(developToken, PurchaseInfo.class);
                PayHttpClient.getInstance().service_confirm_order(purchaseInfo.getDevelopOrderId(), purchaseInfo.getDevelopExtraData(), purchase.getSignature(), purchase.getOriginalJson(),
                        new PayHttpClient.CCallback() {
                            @Override
                            public void onSuccess(Map<String, Object> callbackInfo) {
                                // The server's result map travels with the consume and reaches
                                // Unity through onConsumeSuccess, or through onFail if the consume
                                // fails.
                                BillingUtils.getInstance().handlePurchase(purchase, callbackInfo);
                            }

                            @Override
                            public void onFailed() {
                                // Failure count per store order id defaults to 1 and is stored
                                // incremented, so the first failure logs 1 and saves 2.
                                int confirmCount = (int) NorraViaUtils.getInstance().getSp().getSharedPreference(purchase.getOrderId(), 1);
                                PayHttpClient.getInstance().service_set_order_meta(purchaseInfo.getDevelopOrderId(), "订单确认失败A.");
                                String buglog = "confirm_order_A:confirm_count:" + confirmCount + ",channel_order_id:" + purchase.getOrderId() + ",sdk_order_id:" + purchaseInfo.getDevelopOrderId()
                                        + ",purchase_signature:" + purchase.getSignature() + ",purchase_original_json:" + purchase.getOriginalJson();
                                NorraViaAnalyticsPlugin.getInstance().check_order_failed(purchaseInfo.getDevelopOrderId(), purchase.getOrderId(), buglog);
                                LogUtil.w(buglog);

                                NorraViaUtils.getInstance().getSp().put(purchase.getOrderId(), confirmCount + 1);
                            }
                        });
            } catch (Exception e) {
                // Path B: the payload could not be used as PurchaseInfo, so the raw payload is
                // sent as the order id with empty extra data.
                PayHttpClient.getInstance().service_confirm_order(developToken, "", purchase.getSignature(), purchase.getOriginalJson(),
                        new PayHttpClient.CCallback() {
                            @Override
                            public void onSuccess(Map<String, Object> callbackInfo) {
                                BillingUtils.getInstance().handlePurchase(purchase, callbackInfo);
                            }

                            @Override
                            public void onFailed() {
                                int confirmCount = (int) NorraViaUtils.getInstance().getSp().getSharedPreference(purchase.getOrderId(), 1);
                                PayHttpClient.getInstance().service_set_order_meta(developToken, "订单确认失败B.");
                                String buglog = "confirm_order_B:confirm_count:" + confirmCount + ",channel_order_id:" + purchase.getOrderId() + ",sdk_order_id:" + developToken + ",purchase_signature:" + purchase.getSignature() + ",purchase_original_json:" + purchase.getOriginalJson();
                                NorraViaAnalyticsPlugin.getInstance().check_order_failed(developToken, purchase.getOrderId(), buglog);
                                LogUtil.w(buglog);
                                NorraViaUtils.getInstance().getSp().put(purchase.getOrderId(), confirmCount + 1);
                            }
                        });
            }
        } else {
            // Path C: there is no payload, so the order id and extra data come from the local
            // record saved by pay.
            if (null != sdd) {
                PayHttpClient.getInstance().service_confirm_order(sdd.getOrderId(), sdd.getExtraData(), purchase.getSignature(), purchase.getOriginalJson(),
                        new PayHttpClient.CCallback() {
                            @Override
                            public void onSuccess(Map<String, Object> callbackInfo) {
                                BillingUtils.getInstance().handlePurchase(purchase, callbackInfo);
                            }

                            @Override
                            public void onFailed() {
                                int confirmCount = (int) NorraViaUtils.getInstance().getSp().getSharedPreference(purchase.getOrderId(), 1);
                                PayHttpClient.getInstance().service_set_order_meta(skuDatas.getOrderId(), "订单确认失败C.");
                                String buglog = "confirm_order_C:confirm_count:" + confirmCount + ",channel_order_id:" + purchase.getOrderId() + ",sdk_order_id:" + skuDatas.getOrderId() + ",purchase_signature:" + purchase.getSignature() + ",purchase_original_json:" + purchase.getOriginalJson();
                                NorraViaAnalyticsPlugin.getInstance().check_order_failed(skuDatas.getOrderId(), purchase.getOrderId(), buglog);
                                LogUtil.w(buglog);
                                NorraViaUtils.getInstance().getSp().put(purchase.getOrderId(), confirmCount + 1);
                            }
                        });
            } else {
                // Path D: with neither payload nor record there is nothing to confirm. The flag is
                // cleared, the purchase is consumed with a null map so Unity gets no result, and
                // the case is logged to analytics with an empty SDK order id.
                isConfirm = false;
                BillingUtils.getInstance().handlePurchase(purchase, null);
                NorraViaAnalyticsPlugin.getInstance().check_order_failed("", purchase.getOrderId(), "confirm_order_D:confirmCount:,Purchase:" + purchase);
                String buglog13 = "confirm_order_D:confirm_count:"
                        + ",channel_order_id:" + purchase.getOrderId()
                        + ",sdk_order_id:"
                        + ",purchase_signature:" + purchase.getSignature()
                        + ",purchase_original_json:" + purchase.getOriginalJson();
                LogUtil.w(buglog13);
            }
        }
    }


    private String orderID;

    public String getOrderID() {
        // Returns "" instead of null or an empty value, so callers can concatenate it safely
        // before any order exists.
        if (TextUtils.isEmpty(orderID)) {
            return "";
        }
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public boolean isPaying() {
        return isPaying;
    }

    public void setPaying(boolean paying) {
        this.isPaying = paying;
    }
}
