/*
 * Starts in-app purchases for several stores (Google Play, Samsung, OneStore, Amazon and au)
 * through one shared singleton. Each pay method first stores extraData and serverTag here and the
 * product id in PayUtils. Most flows then call service_get_product, and only its success
 * continues: either GooglePayUtils.pay runs, or service_create_order runs and the store purchase
 * starts from its success. Samsung purchases are confirmed with the server through
 * service_confirm_order before consumePurchase runs. Failures are reported by filling a
 * ToUnityResult.payResult map and passing it to setCallbackInfo. Amazon uses the
 * isAmazonPurchasing flag, which amazonPay sets and onResume checks and clears.
 */
package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.os.Bundle;
import android.text.TextUtils;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.PurchaseInfo;
import com.norravia.sdkcall.tools.entity.SDKSkudetails;
import com.norravia.sdkcall.tools.net.PayHttpClient;
import com.norravia.sdkcall.tools.plugin.PayEvent.AuMarketHelper;
import com.norravia.sdkcall.tools.plugin.PayEvent.GooglePayUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.PayUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.samsung.PayResultCallback;
import com.norravia.sdkcall.tools.plugin.PayEvent.samsung.SamsungUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.samsung.UnConsumeCallback;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.Purchase;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.List;
import java.util.Map;

public class PayPlugin {
    /**
     * Created lazily on the first getInstance call, with no locking, and shared by every pay flow.
     */
    private static PayPlugin instance = null;

    /**
     * Assigned only in initAuBuy, so initAuBuy must run before auBuyStar, whose create-order
     * success calls Bind on it.
     */
    public AuMarketHelper auMarketHelper;//au

    private PayPlugin() {
    }

    public static PayPlugin getInstance() {
        if (instance == null) {
            instance = new PayPlugin();
        }
        return instance;
    }

    /**
     * Android端初始化支付SDK
     */
    public void initAuBuy() {
        auMarketHelper = new AuMarketHelper();
        // Both APP_AUKEY and APP_AUPACKAGENAME must be present in the init params, because
        // toString is called directly on each looked-up value.
        auMarketHelper.Init(NorraViaUtils.getInstance().getInitParams().get("APP_AUKEY").toString(),
                NorraViaUtils.getInstance().getInitParams().get("APP_AUPACKAGENAME").toString());
    }

    public AuMarketHelper getAuMarketHelper() {
        return auMarketHelper;
    }

    /**
     * 谷歌支付
     */
    public void googlePay(final String productId, final String serverTag, final String extraData) {
        LogUtil.d(productId + ",,," + serverTag + ",,," + extraData);
        // Kept on the singleton, where getExtraData and getServerTag read them back; each pay call
        // overwrites the values from the previous one.
        getInstance().setExtraData(extraData);
        getInstance().setServerTag(serverTag);
        PayUtils.getInstance().setProductId(productId);
        // The Purchase argument is not read; a successful product lookup just hands productId,
        // extraData, the "googleplay" platform string and serverTag to GooglePayUtils.pay.
        PayHttpClient.PurchaseCallback purchaseCallback = new PayHttpClient.PurchaseCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                GooglePayUtils.INSTANCE.pay(productId, extraData, "googleplay", serverTag);
            }

            @Override
            public void onFailure(int code) {
            }
        };
        // The product lookup runs first, and nothing else happens unless it reports success.
        PayHttpClient.getInstance().service_get_product(purchaseCallback, 100051);
    }

    /**
     * Samsung启动时的无消耗品核对
     */
    public void samsungCheckOrder() {
        LogUtil.d("samsungCheckOrder");
        // Confirms and consumes Samsung items that were bought but never consumed, without
        // starting a new purchase.
        SamsungUtils.getInstance().queryNoConsumableProduct(new UnConsumeCallback() {
            @Override
            public void onSuccess(List<OwnedProductVo> _productVO) {
                LogUtil.d("samsungCheckOrder onSuccess");
                for (OwnedProductVo owned : _productVO) {//循环处理未核对订单
                    LogUtil.d("确认订单:" + owned.dump());
                    // The pass-through param holds the JSON that samgsungPay built from
                    // PurchaseInfo(orderId, extraData), so the develop order id and extra data
                    // come back here.
                    PurchaseInfo PurchaseInfo = NorraViaUtils.getInstance().getGs().fromJson(owned.getPassThroughParam(), PurchaseInfo.class);
                    PayHttpClient.getInstance().service_confirm_order(
                            PurchaseInfo.getDevelopOrderId(),
                            PurchaseInfo.getDevelopExtraData(),
                            owned.getJsonString(), owned.getPurchaseDate(), new PayHttpClient.CCallback() {
                                @Override
                                public void onSuccess(Map<String, Object> map_payResult) {
                                    // 消耗掉
                                    SamsungUtils.getInstance().consumePurchase(owned.getPurchaseId(), map_payResult);
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                }
            }

            @Override
            public void onFail(ErrorVo _errorVO) {//获取消耗品库存错误
            }
        });
    }

    /**
     * Samsung支付时的无消耗品核对
     */
    public void samgsungPay(final String productId, final String serverTag, final String extraData) {
        // Flow: product lookup, then server order creation, then a check for unconsumed items for
        // that order, then either confirming those items or launching a new purchase.
        getInstance().setExtraData(extraData);
        getInstance().setServerTag(serverTag);
        PayUtils.getInstance().setProductId(productId);
        // Receives the result of the purchase that is launched after the unconsumed-item check
        // finds nothing.
        PayResultCallback payResultCallback = new PayResultCallback() {
            @Override
            public void onSuccess(final PurchaseVo purchaseVo) {
                // Reads back the order id and extra data that were packed into the pass-through
                // param when the purchase was launched.
                PurchaseInfo PurchaseInfo = NorraViaUtils.getInstance().getGs().fromJson(purchaseVo.getPassThroughParam(), PurchaseInfo.class);
                //验证并消耗商品，向服务器验证是否有效。验证成功则会返回消耗订单
                PayHttpClient.getInstance().service_confirm_order(
                        PurchaseInfo.getDevelopOrderId(),
                        PurchaseInfo.getDevelopExtraData(),
                        purchaseVo.getJsonString(), purchaseVo.getPurchaseDate(), new PayHttpClient.CCallback() {
                            @Override
                            public void onSuccess(Map<String, Object> map_payResult) {
                                // The purchased item is consumed only when the server confirms it;
                                // a confirm failure leaves it unconsumed.
                                SamsungUtils.getInstance().consumePurchase(purchaseVo.getPurchaseId(), map_payResult);
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
            }

            @Override
            public void onFailed(int resultCode, String _errorVO, String orderId) {
                LogUtil.e("samsung pay failed:" + resultCode);
                // The failure report carries the store's result code, its message, the order id
                // and the extraData given to this call.
                Map<String, Object> result = ToUnityResult.getInstance().payResult();
                result.put("R_CODE", resultCode);
                result.put("R_MSG", _errorVO);
                result.put("ORDERID", orderId);
                result.put("EXTRADATA", extraData);
                ToUnityResult.getInstance().setCallbackInfo(result);
            }
        };
        PayHttpClient.CreateCallback callback = new PayHttpClient.CreateCallback() {
            @Override
            public void onSuccess(final String orderId, String createTime) {
                // Checks owned, unconsumed items before buying, so any earlier unfinished purchase
                // is settled first.
                SamsungUtils.getInstance().queryNoConsumableProduct(orderId, new UnConsumeCallback() {//检查未核对订单
                    @Override
                    public void onSuccess(List<OwnedProductVo> _productVO) {
                        for (OwnedProductVo owned : _productVO) {//循环处理未核对订单
                            LogUtil.d("确认订单:" + owned.dump());
                            PurchaseInfo PurchaseInfo = NorraViaUtils.getInstance().getGs().fromJson(owned.getPassThroughParam(), PurchaseInfo.class);
                            PayHttpClient.getInstance().service_confirm_order(
                                    PurchaseInfo.getDevelopOrderId(),
                                    PurchaseInfo.getDevelopExtraData(),
                                    owned.getJsonString(), owned.getPurchaseDate(), new PayHttpClient.CCallback() {
                                        @Override
                                        public void onSuccess(Map<String, Object> map_payResult) {
                                            // 消耗掉
                                            SamsungUtils.getInstance().consumePurchase(owned.getPurchaseId(), map_payResult);
                                        }

                                        @Override
                                        public void onFailed() {
                                        }
                                    });
                        }
                        // A new purchase starts only when the list is empty. For example, if 2
                        // unconsumed items come back, both are sent for confirmation and this call
                        // buys nothing.
                        if (_productVO.size() == 0) {//没有未核对订单
                            PurchaseInfo PurchaseInfo = new PurchaseInfo(orderId, extraData);
                            // productId must be present in the store sku details, because
                            // getProductStoreId is called on the result without a null check.
                            SDKSkudetails sd = (SDKSkudetails) NorraViaUtils.getInstance().getStoreSkudetails().get(productId);
                            // The server order id and extraData are serialized into the
                            // pass-through param, which the success handlers read back with
                            // fromJson.
                            SamsungUtils.getInstance().purchaseProduct(sd.getProductStoreId(), PurchaseInfo.getPurchaseInfo(PurchaseInfo), payResultCallback);
                        }
                    }

                    @Override
                    public void onFail(ErrorVo _errorVO) {//获取消耗品库存错误
                        Map<String, Object> result = ToUnityResult.getInstance().payResult();
                        // An inventory query error is reported with the fixed code 200400, the
                        // library's error string, the new order id and extraData.
                        result.put("R_CODE", 200400);
                        result.put("R_MSG", _errorVO.getErrorString());
                        result.put("ORDERID", orderId);
                        result.put("EXTRADATA", extraData);
                        ToUnityResult.getInstance().setCallbackInfo(result);
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        PayHttpClient.PurchaseCallback purchaseCallback = new PayHttpClient.PurchaseCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Creates the server order under the "samsung" platform string; its success
                // callback starts the unconsumed-item check.
                PayHttpClient.getInstance().service_create_order(productId, extraData, "samsung", serverTag, callback);
            }

            @Override
            public void onFailure(int code) {
            }
        };
        PayHttpClient.getInstance().service_get_product(purchaseCallback, 100051);
    }

    /**
     * oneStore支付
     */
    public void oneStorePay(final String productId, final String serverTag, final String extraData) {
        getInstance().setExtraData(extraData);
        getInstance().setServerTag(serverTag);
        PayUtils.getInstance().setProductId(productId);
        // OneStore skips the server product lookup and instead opens an activity with a bundle
        // built from the three arguments.
        Bundle bundle = NorraVia.getInstance().getPayBundle(productId, serverTag, extraData);
        NorraVia.getInstance().startAiriActivity(bundle);
    }

    private String extraData;

    private String serverTag;

    public String getExtraData() {
        // Returns "" for both null and empty, so callers never receive null.
        if (TextUtils.isEmpty(extraData)) {
            return "";
        }
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getServerTag() {
        // Same rule as getExtraData: null or empty becomes "".
        if (TextUtils.isEmpty(serverTag)) {
            return "";
        }
        return serverTag;
    }

    public void setServerTag(String serverTag) {
        this.serverTag = serverTag;
    }
    /**
     * 为AmazonPay(境外版)准备
     */
    public void onResume() {
        LogUtil.d("onResume " + isAmazonPurchasing);
        // Runs only when the configured pay store id contains "amazon"; other stores ignore
        // onResume.
        if (NorraViaUtils.getInstance().getPay_storeId().contains("amazon")) {
            // Passing false asks the Amazon SDK only for updates since the last request, not the
            // full history, so unfinished orders get checked on each resume.
            PurchasingService.getPurchaseUpdates(false);//用于核对订单
            // amazonPay sets this flag. If it is still true when the activity resumes, code 200230
            // is reported and the flag is cleared, so the report goes out once per attempt.
            if (isAmazonPurchasing) {//用于判断是否在购买中点叉叉
                Map<String, Object> result = ToUnityResult.getInstance().payResult();
                result.put("R_CODE", 200230);
                ToUnityResult.getInstance().setCallbackInfo(result);
                isAmazonPurchasing = false;
            }
        }
    }

    /**
     * Only amazonPay sets this flag in this class; onResume clears it.
     */
    private boolean isAmazonPurchasing;

    public boolean isAmazonPurchasing() {
        return isAmazonPurchasing;
    }

    public void setAmazonPurchasing(boolean amazonPurchasing) {
        isAmazonPurchasing = amazonPurchasing;
    }

    /**
     * amazon支付
     */
    public void amazonPay(final String productID, final String serverTag, final String extraData) {
        // Set before the install check, so even the not-installed branch leaves it true until the
        // next onResume.
        setAmazonPurchasing(true);
        getInstance().setExtraData(extraData);
        getInstance().setServerTag(serverTag);
        PayUtils.getInstance().setProductId(productID);
        // If the checked store package is missing, the code reports 200240 and deletes any local
        // order for the product's store id instead of starting a purchase.
        if (!NorraViaUtils.getInstance().checkAppInstalled(NorraVia.instance, "com.amazon.venezia")) {
            //没有安装amazon Appstore应用
            SDKSkudetails sd = (SDKSkudetails) NorraViaUtils.getInstance().getStoreSkudetails().get(productID);
            ToUnityResult.getInstance().setCallbackInfo(ToUnityResult.getInstance().payResult(200240));
            if (sd != null) {
                NorraVia.iapManager.deleteOrder(sd.getProductStoreId());
            }
        } else {
            // Requests pending Amazon purchase updates before a new purchase starts, so orders
            // left from an earlier failed payment are checked.
            PurchasingService.getPurchaseUpdates(false);//用于核对AmazonSDK订单支付时错误结束订单
            PayHttpClient.PurchaseCallback purchaseCallback = new PayHttpClient.PurchaseCallback() {
                @Override
                public void onSuccess(Purchase purchase) {
                    PayHttpClient.getInstance().service_create_order(productID, extraData, "amazon", serverTag, new PayHttpClient.CreateCallback() {
                        @Override
                        public void onSuccess(String orderId, String createTime) {
                            SDKSkudetails sd = (SDKSkudetails) NorraViaUtils.getInstance().getStoreSkudetails().get(productID);
                            // Unlike the not-installed branch, this lookup has no null check, so
                            // productID must be present in the store sku details.
                            PurchasingService.purchase(sd.getProductStoreId());
                            // Records the store id, extraData and server order id with iapManager
                            // right after the Amazon purchase request is made.
                            NorraVia.iapManager.createOrder(sd.getProductStoreId(), extraData, orderId);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            LogUtil.e("t:" + t.getMessage());
                        }
                    });
                }

                @Override
                public void onFailure(int code) {
                }
            };
            PayHttpClient.getInstance().service_get_product(purchaseCallback, 100051);
        }
        // Logs whether the Amazon SDK is running in sandbox mode.
        LogUtil.d("IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }

    /**
     * AuMarketPay
     */
    public void auBuyStar(final String productId, final String serverTag, final String extraData) {
        // Calls setInitPayPlugin on PayUtils before storing this call's values.
        PayUtils.getInstance().setInitPayPlugin();
        LogUtil.d("call auBuyStar.");
        getInstance().setExtraData(extraData);
        getInstance().setServerTag(serverTag);
        PayUtils.getInstance().setProductId(productId);
        PayHttpClient.PurchaseCallback purchaseCallback = new PayHttpClient.PurchaseCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                PayHttpClient.getInstance().service_create_order(productId, extraData, "au", serverTag, new PayHttpClient.CreateCallback() {
                    @Override
                    public void onSuccess(String orderId, String createTime) {
                        LogUtil.d("call au pay market helper.");
                        // Binding starts only after the server order exists; it relies on
                        // initAuBuy having created auMarketHelper.
                        auMarketHelper.Bind();
                    }
                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            }

            @Override
            public void onFailure(int code) {
            }
        };
        PayHttpClient.getInstance().service_get_product(purchaseCallback, 100051);
    }

}
