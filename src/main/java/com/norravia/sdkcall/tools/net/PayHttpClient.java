/*
 * Sends the SDK's payment requests to the backend: fetching the product catalogue, creating an
 * order, confirming it and attaching metadata to it. Each request posts the stored access token
 * and its own fields through SdkClient to baseUrl plus a pay/ path. The server's numeric result is
 * turned into an R_CODE and R_MSG pair in a result map from ToUnityResult. That map then goes to
 * setCallbackInfo or, for confirmation, to the caller's callback. A successful catalogue fetch
 * stores the products in NorraViaUtils, asks Amazon for product data when the store id contains
 * "amazon", and hands the store product ids to BillingUtils. Result codes with no mapping of their
 * own are also reported through HttpClient.client_info_submit.
 */
package com.norravia.sdkcall.tools.net;

import android.os.Handler;
import android.text.TextUtils;

import com.norravia.sdkcall.NorraViaContentActivity;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.DeviceCrateEntity;
import com.norravia.sdkcall.tools.entity.PayCreateOrderParams;
import com.norravia.sdkcall.tools.entity.ProductBeans;
import com.norravia.sdkcall.tools.entity.SDKSkudetails;
import com.norravia.sdkcall.tools.plugin.AppEvents.PayEvent;
import com.norravia.sdkcall.tools.plugin.AppEvents.PayEventManage;
import com.norravia.sdkcall.tools.plugin.PayEvent.BillingUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.GooglePayUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.PayUtils;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;
import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayHttpClient {
    private static PayHttpClient instance;
    /**
     * Request body of the most recent call; each request method replaces it, and the response
     * handlers read this field again when logging.
     */
    private Map<String, Object> params;
    private String baseUrl;

    /**
     * Copies the base URL from HttpClient once; later reassignments of HttpClient's base URL are
     * not seen by this object.
     */
    private PayHttpClient() {
        baseUrl = HttpClient.getInstance().getBaseUrl();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PayHttpClient getInstance() {
        if (instance == null) {
            instance = new PayHttpClient();
        }
        return instance;
    }

    public interface InitCallback {
        void onSuccess();

        void onFailure(int code);
    }

    /**
     * 查询商品信息
     *
     * @param iDSLlist
     * @param callback
     * @param type
     */
    public void service_query_product(final List<String> iDSLlist, final QueryCallback callback, final int type) {
        // The result map is fetched before the null check so that a null id list still produces a
        // callback to ToUnityResult. That happens at once, with no network request, and callback
        // is not invoked.
        final Map<String, Object> map_payResult = ToUnityResult.getInstance().querySkuDetailsResult();
        if (iDSLlist == null) {
            ToUnityResult.getInstance().setCallbackInfo(map_payResult);
            return;
        }
        // A fresh map holding only the access token is sent; the requested ids are not part of the
        // request and are only used to filter the reply.
        params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        String saveUrl = baseUrl + "pay/getProducts";
        SdkClient.getInstance().post(saveUrl, params, new SdkHttpCallback<ProductBeans>() {

            @Override
            public void onSuccess(ProductBeans deviceCrateEntity) {
                if (deviceCrateEntity == null) {
                    // Errors are reported to ToUnityResult only when type is 10000. For any other
                    // type a null body, result 1000, an unmapped result or a network failure
                    // produces no callback at all, because callback.onFailure is not called
                    // anywhere in this method.
                    if (type == 10000) {
                        map_payResult.put("R_CODE", 100404);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    }
                } else {
                    LogUtil.printSuccess(saveUrl, GsonUtils.gsonToString(params), deviceCrateEntity.toString());
                    if (deviceCrateEntity.getResult() == 0) {
                        // The full product list is stored before the local arrays are built,
                        // whatever ids the caller asked for.
                        NorraViaUtils.getInstance().setProductsBeanList(deviceCrateEntity.getProducts());
                        List<ProductBeans.ProductsBean> products = deviceCrateEntity.getProducts();
                        // productIds keeps the server's order and any duplicates, while the set
                        // drops duplicates. For example, store ids "a", "b", "a" give productIds
                        // ["a","b","a"] and the set {"a","b"}. The set is only filled when the
                        // store id contains "amazon".
                        String[] productIds = new String[products.size()];
                        Set<String> googleproducts = new HashSet<>();
                        for (int i = 0; i < products.size(); i++) {
                            if (NorraViaUtils.getInstance().getPay_storeId().contains("amazon")) {
                                googleproducts.add(products.get(i).getStoreProductId());
                            }
                            productIds[i] = products.get(i).getStoreProductId();
                        }
                        if (NorraViaUtils.getInstance().getPay_storeId().contains("amazon")) {
                            try {
                                // Amazon's PurchasingService answers asynchronously through its
                                // registered listener, so this call does not wait for product
                                // data. Any Throwable it raises is logged and the flow continues.
                                PurchasingService.getProductData(googleproducts);
                            } catch (Throwable e) {
                                LogUtil.e("amazon error:" + e.getMessage());
                            }
                        }
                        NorraViaUtils.getInstance().initProductSkuDetail();
                        // BillingUtils receives every store product id from the response, not only
                        // the ids the caller requested.
                        BillingUtils.getInstance().setSkus(productIds);
                        List<SDKSkudetails> sKUSetails = new ArrayList<>();
                        // Each requested id is matched against the keys of the stored sku details
                        // map. The output follows the order of iDSLlist, an id with no key is
                        // skipped, and an id requested twice appears twice. For example, ids
                        // ["p1","p9"] against keys {p1,p2} yield only p1's details. If the map is
                        // null, an empty list is passed on.
                        Map<String, Object> map = NorraViaUtils.getInstance().getStoreSkudetails();
                        if (map != null) {
                            for (String skulist : iDSLlist) {
                                for (String key : map.keySet()) {
                                    if (TextUtils.equals(skulist, key)) {
                                        sKUSetails.add((SDKSkudetails) map.get(key));
                                    }
                                }
                            }
                        }
                        // This success call does not depend on type.
                        callback.onSuccess(sKUSetails);
                    } else if (deviceCrateEntity.getResult() == 1000) {
                        if (type == 10000) {
                            map_payResult.put("R_CODE", 100140);
                            map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100140));
                            ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                        }
                    } else {
                        if (type == 10000) {
                            map_payResult.put("R_CODE", -1);
                            map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                            ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                        }
                        // Any result other than 0 or 1000 is also reported with its raw code,
                        // whatever the type.
                        HttpClient.getInstance().client_info_submit(true, "user/getProducts error code:" + deviceCrateEntity.getResult());
                    }
                }

            }

            @Override
            public void onFailed(SdkException e) {
                // A transport failure maps to 100404, the same code used for a null body.
                LogUtil.e(e.toString());
                if (type == 10000) {
                    map_payResult.put("R_CODE", 100404);
                    map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                }
            }
        });
    }

    /**
     * 获取商品列表
     *
     * @param callback
     * @param type
     */
    public void service_get_product(final PurchaseCallback callback, final int type) {


        // For type 100051, the request is skipped when the stored sku details already have a
        // non-empty entry for PayUtils's current product id, and the callback runs straight away.
        // For any other type, the catalogue is always fetched.
        if (type == 100051) {
            Map<String, Object> map = NorraViaUtils.getInstance().getStoreSkudetails();
            if (map != null) {
                SDKSkudetails skuDetails = (SDKSkudetails) map.get(PayUtils.getInstance().getProductId());
                if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getProductId())) {
                    callback.onSuccess(null);
                    return;
                }
            }
        }

        // Uses the pay result map rather than the sku details map, so errors reach the caller in
        // the payment result shape.
        final Map<String, Object> map_payResult = ToUnityResult.getInstance().payResult();
        params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        String saveUrl = baseUrl + "pay/getProducts";
        // The response handling matches service_query_product, except that no requested ids are
        // filtered and errors are reported only when type is 100051.
        SdkClient.getInstance().post(saveUrl, params, new SdkHttpCallback<ProductBeans>() {
            @Override
            public void onSuccess(ProductBeans deviceCrateEntity) {

                if (deviceCrateEntity == null) {
                    if (type == 100051) {
                        map_payResult.put("R_CODE", 100404);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    }
                } else {
                    LogUtil.printSuccess(saveUrl, GsonUtils.gsonToString(params), deviceCrateEntity.toString());
                    if (deviceCrateEntity.getResult() == 0) {
                        NorraViaUtils.getInstance().setProductsBeanList(deviceCrateEntity.getProducts());

                        List<ProductBeans.ProductsBean> products = deviceCrateEntity.getProducts();
                        String[] productIds = new String[products.size()];
                        Set<String> googleproducts = new HashSet<>();
                        for (int i = 0; i < products.size(); i++) {
                            if (NorraViaUtils.getInstance().getPay_storeId().contains("amazon")) {
                                googleproducts.add(products.get(i).getStoreProductId());
                            }
                            productIds[i] = products.get(i).getStoreProductId();
                        }
                        if (NorraViaUtils.getInstance().getPay_storeId().contains("amazon")) {
                            try {
                                PurchasingService.getProductData(googleproducts);
                            } catch (Throwable e) {
                                LogUtil.e("amazon error:" + e.getMessage());
                            }
                        }
                        NorraViaUtils.getInstance().initProductSkuDetail();
                        BillingUtils.getInstance().setSkus(productIds);


                        // Both success paths pass null, so this method never supplies a Purchase;
                        // PurchaseCallback.onFailure is not called here either.
                        callback.onSuccess(null);
                    } else if (deviceCrateEntity.getResult() == 1000) {
                        if (type == 100051) {
                            map_payResult.put("R_CODE", 100140);
                            map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100140));
                            ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                        }
                    } else {
                        if (type == 100051) {
                            map_payResult.put("R_CODE", -1);
                            map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                            ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                        }
                        HttpClient.getInstance().client_info_submit(true, "user/getProducts error code:" + deviceCrateEntity.getResult());
                    }
                }

            }

            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                if (type == 100051) {
                    map_payResult.put("R_CODE", 100404);
                    map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                }
            }
        });
    }

    public interface QueryCallback {
        void onSuccess(List<SDKSkudetails> sKUSetails);

        void onFailure(int code);
    }

    public interface PayCallback {
        void onSuccess(List<ProductBeans.ProductsBean> productsList);

    }

    public interface CreateCallback {
        void onSuccess(String order, String time);

        void onFailure(Throwable throwable);
    }

    public interface PurchaseCallback {
        void onSuccess(Purchase purchase);

        void onFailure(int code);
    }

    public interface CCallback {
        void onSuccess(Map<String, Object> mmp);
        void onFailed();
    }

    /**
     * 商品下单
     *
     * @param productId
     * @param extra
     * @param storeId
     * @param serverTag
     * @param callback
     */
    public void service_create_order(String productId, final String extra, String storeId, String serverTag, final CreateCallback callback) {
        // Every failure path writes into this map and sends it to setCallbackInfo, and
        // CreateCallback.onFailure is not used. So callback hears only about success.
        final Map<String, Object> map_payResult = ToUnityResult.getInstance().payResult();
        params = new HashMap<>();
        params.put("accessToken",  NorraViaUtils.getInstance().getAccessToken());
        params.put("productId", productId);
        params.put("extraData", extra);
        params.put("storeId", storeId);
        // All five fields are sent as given; productId, storeId and serverTag are not checked
        // here.
        params.put("serverTag", serverTag);

        String saveUrl = baseUrl + "pay/createOrder";
        SdkClient.getInstance().post(saveUrl, params, new SdkHttpCallback<PayCreateOrderParams>() {
            @Override
            public void onSuccess(PayCreateOrderParams deviceCrateEntity) {
                if (deviceCrateEntity == null) {
                    map_payResult.put("R_CODE", 100404);
                    map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                } else {
                    LogUtil.printSuccess(saveUrl, GsonUtils.gsonToString(params), deviceCrateEntity.toString());
                    if (deviceCrateEntity.getResult() == 0) {
                        // The order entity is stored in PayUtils before callback receives the
                        // order id and creation time, so the stored entity is already set when the
                        // callback runs.
                        PayUtils.getInstance().setPayCreateOrderParams(deviceCrateEntity);
                        callback.onSuccess(deviceCrateEntity.getOrderId(), deviceCrateEntity.getCreateTime());
                    } else if (deviceCrateEntity.getResult() == 1) {
                        map_payResult.put("R_CODE", 200100);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200100));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    } else if (deviceCrateEntity.getResult() == 2) {
                        map_payResult.put("R_CODE", 200110);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200110));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    } else if (deviceCrateEntity.getResult() == 3) {
                        map_payResult.put("R_CODE", 200120);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200120));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    } else if (deviceCrateEntity.getResult() == 4) {
                        map_payResult.put("R_CODE", 200130);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200130));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    } else if (deviceCrateEntity.getResult() == 5) {
                        map_payResult.put("R_CODE", 200140);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200140));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    } else if (deviceCrateEntity.getResult() == 6) {
                        map_payResult.put("R_CODE", 100228);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100228));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    } else if (deviceCrateEntity.getResult() == 7) {
                        map_payResult.put("R_CODE", 300210);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(300210));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    } else if (deviceCrateEntity.getResult() == 8) {
                        map_payResult.put("R_CODE", 300220);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(300220));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    } else if (deviceCrateEntity.getResult() == 9) {
                        map_payResult.put("R_CODE", 200110);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200110));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                    } else if (deviceCrateEntity.getResult() == 1000) {
                        map_payResult.put("R_CODE", 100140);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100140));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);

                    } else {
                        // An unmapped result gives R_CODE -1 and is reported with its raw code.
                        map_payResult.put("R_CODE", -1);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                        HttpClient.getInstance().client_info_submit(true, "user/createOrder error code:" + deviceCrateEntity.getResult());
                    }
                }

            }

            @Override
            public void onFailed(SdkException e) {
                // A network failure gives 100404 and reaches the game only through
                // setCallbackInfo.
                LogUtil.e(e.toString());
                map_payResult.put("R_CODE", 100404);
                map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_payResult);
            }
        });
    }

    /**
     * 确认订单
     *
     * @param orderId
     * @param extraData
     * @param receiptData
     * @param receiptInfo
     */
    public void service_confirm_order(final String orderId, final String extraData, String receiptData, String receiptInfo, final CCallback cCallback) {
        // Unlike the other requests, this reply's success path puts ORDERID and EXTRADATA into the
        // result map, so the game can tell which purchase the result belongs to.
        final Map<String, Object> map_payResult = ToUnityResult.getInstance().payResult();
        params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        params.put("orderId", orderId);
        // Only orderId, the receipt fields and the token are posted; extraData is kept only for
        // the result map.
        params.put("receiptData", receiptData);
        params.put("receiptInfo", receiptInfo);
        String saveUrl = baseUrl + "pay/confirmOrder";
        SdkClient.getInstance().post(saveUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {

            @Override
            public void onSuccess(DeviceCrateEntity deviceCrateEntity) {
                // Every response, including a null body, clears GooglePayUtils.isConfirm and
                // closes any open NorraViaContentActivity before the body is inspected.
                GooglePayUtils.isConfirm = false;
                if (NorraViaContentActivity.instance != null) {
                    NorraViaContentActivity.instance.finish();
                }
                if (deviceCrateEntity == null) {
                    map_payResult.put("R_CODE", 100404);
                    map_payResult.put("ORDERID", orderId);
                    map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    map_payResult.put("EXTRADATA", extraData);
                } else {

                    LogUtil.printSuccess(saveUrl, GsonUtils.gsonToString(params), deviceCrateEntity.toString());
                    if (deviceCrateEntity.getResult() == 0) {
                        // The pay event takes its currency and price from PayUtils's current
                        // product bean and its count from purch_cnt. purch_cnt must parse as a
                        // decimal int, or Integer.parseInt throws before the result map is filled.
                        PayEventManage.addPayEvent(new PayEvent(orderId,extraData,PayUtils.getInstance().getPayProductBean().getCurrencyCode(),""+PayUtils.getInstance().getPayProductBean().getPrice(),Integer.parseInt(deviceCrateEntity.getPurch_cnt())));
                        map_payResult.put("R_CODE", 0);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(0));
                        map_payResult.put("ORDERID", orderId);
                        map_payResult.put("EXTRADATA", extraData);
                    } else if (deviceCrateEntity.getResult() == 1) {
                        map_payResult.put("R_CODE", 200150);
                        map_payResult.put("ORDERID", orderId);
                        map_payResult.put("EXTRADATA", extraData);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200150));
                    } else if (deviceCrateEntity.getResult() == 2) {
                        map_payResult.put("R_CODE", 200160);
                        map_payResult.put("ORDERID", orderId);
                        map_payResult.put("EXTRADATA", extraData);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200160));
                    } else if (deviceCrateEntity.getResult() == 3) {
                        map_payResult.put("R_CODE", 200170);
                        map_payResult.put("ORDERID", orderId);
                        map_payResult.put("EXTRADATA", extraData);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200170));
                    } else if (deviceCrateEntity.getResult() == 4) {
                        // Result 4 records the same pay event as result 0 but reports code 200180
                        // instead of 0.
                        map_payResult.put("R_CODE", 200180);
                        map_payResult.put("ORDERID", orderId);
                        map_payResult.put("EXTRADATA", extraData);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200180));
                        PayEventManage.addPayEvent(new PayEvent(orderId,extraData,PayUtils.getInstance().getPayProductBean().getCurrencyCode(),""+PayUtils.getInstance().getPayProductBean().getPrice(),Integer.parseInt(deviceCrateEntity.getPurch_cnt())));
                    } else if (deviceCrateEntity.getResult() == 1000) {
                        map_payResult.put("R_CODE", 100140);
                        map_payResult.put("ORDERID", orderId);
                        map_payResult.put("EXTRADATA", extraData);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100140));
                    } else {
                        map_payResult.put("R_CODE", -1);
                        map_payResult.put("ORDERID", orderId);
                        map_payResult.put("EXTRADATA", extraData);
                        map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        HttpClient.getInstance().client_info_submit(true, "user/confirmOrder error code:" + deviceCrateEntity.getResult());
                    }
                }
                // On every response path the filled map goes only to cCallback and not to
                // setCallbackInfo; the failure path below does both.
                cCallback.onSuccess(map_payResult);
            }

            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                // The failure path also clears isConfirm but leaves any NorraViaContentActivity
                // open and puts no ORDERID in the map.
                GooglePayUtils.isConfirm = false;
                map_payResult.put("R_CODE", 100404);
                map_payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                map_payResult.put("EXTRADATA", extraData);
                ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                cCallback.onFailed();
            }
        });
    }

    /**
     * Picks a delay from counttimeStatus, then queues service_get_order_status with the same
     * arguments. Values up to 10, negatives included, wait 1000 ms. Values 11 to 15 wait 20000 to
     * 60000 ms, for example 12 waits 30000 ms. Anything above 15 returns without scheduling.
     */
    public void startTimer(final String orderid, final int counttimeStatus) {
        int counttime = 0;
        if (counttimeStatus <= 10) {
            counttime = 1000;
        } else if (counttimeStatus == 11) {
            counttime = 20000;
        } else if (counttimeStatus == 12) {
            counttime = 30000;
        } else if (counttimeStatus == 13) {
            counttime = 40000;
        } else if (counttimeStatus == 14) {
            counttime = 50000;
        } else if (counttimeStatus == 15) {
            counttime = 60000;
        } else {
            return;
        }
        // Handler's no-argument constructor binds to the calling thread's Looper, so this method
        // must run on a thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                //execute the task
                service_get_order_status(orderid, counttimeStatus);
            }
        }, counttime);

    }

    public void service_get_order_status(final String orderid, final int counttimeStatus) {
        LogUtil.e("service_get_order_status");

    }

    public void service_set_order_meta(String orderid, final String pay_data) {
        // The log line is written before the empty check, so calls with no order id are still
        // logged.
        LogUtil.e("set order meta:"+orderid+" = "+pay_data);
        // A null or empty order id returns without sending a request.
        if (TextUtils.isEmpty(orderid)) {
            return;
        }

        params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        params.put("orderId", orderid);
        params.put("meta", pay_data);
        String saveUrl = baseUrl + "pay/setOrderMeta";
        // Any Throwable thrown while issuing the request is swallowed, so this method never throws
        // to its caller.
        try {
            SdkClient.getInstance().post(saveUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
                @Override
                public void onSuccess(DeviceCrateEntity deviceCrateEntity) {
                    // A null body ends the handler without logging or reporting.
                    if (deviceCrateEntity == null) {
                        return;
                    }
                    LogUtil.printSuccess(saveUrl, GsonUtils.gsonToString(params), deviceCrateEntity.toString());
                    // Results 0 and 1000 need no further action; any other result is reported with
                    // its raw code.
                    if (deviceCrateEntity.getResult() == 0) {

                    } else if (deviceCrateEntity.getResult() == 1000) {

                    } else {
                        HttpClient.getInstance().client_info_submit(true, "user/setOrderMeta error code:" + deviceCrateEntity.getResult());
                    }

                }

                @Override
                public void onFailed(SdkException e) {
                    LogUtil.e(e.toString());
                }
            });
        }catch (Throwable e){

        }
    }


}
