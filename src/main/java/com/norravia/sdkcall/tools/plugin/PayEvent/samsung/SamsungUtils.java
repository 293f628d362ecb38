/*
 * Wraps the Samsung IAP helper in a lazily created singleton that is also the listener for every
 * helper result it asks for. Callers start a payment, an owned-list query, a consume or a product
 * listing, and the helper later calls back into onPayment, onGetOwnedProducts,
 * onConsumePurchasedItems or onGetProducts. The callbacks passed in at the start and the shared
 * orderId are kept in fields, so each kind of request tracks one pending caller, and a new call
 * replaces the previous one. A non-empty orderId marks a payment flow: it sends owned-list results
 * to the payment-side callback and labels payment failures.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.samsung;

import android.text.TextUtils;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 三星支付
 */
public class SamsungUtils implements OnPaymentListener, OnGetProductsDetailsListener, OnConsumePurchasedItemsListener, OnGetOwnedListListener {

    /**
     * Read only in the constructor, so it must be set before the first getInstance call; later
     * changes have no effect on the helper.
     */
    public static boolean SAMSUNG_IAP_MODE_DEBUG = false;
    private static volatile SamsungUtils instance;
    /**
     * The constructor always overwrites this, so the initial value never reaches the helper.
     */
    private static HelperDefine.OperationMode IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_TEST;
    private UnConsumeCallback unConsumeCallback;

    /**
     * Set only by the two-argument owned-list query and cleared after a payment result, after a
     * send failure, or once leftovers are found.
     */
    private String orderId;
    private PayResultCallback payResultCallback;
    private UnConsumeCallback unConsumeCallbackPay;

    /**
     * Double-checked locking on the volatile field means only one instance is built even when
     * threads race on the first call.
     */
    public static SamsungUtils getInstance() {
        if (instance == null) {
            synchronized (SamsungUtils.class) {
                if (instance == null) {
                    instance = new SamsungUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so the helper exists when
     * setOperationMode runs. NorraVia.instance must already be set before the first getInstance.
     */
    private IapHelper mIapHelper = IapHelper.getInstance(NorraVia.instance.getApplicationContext());

    private SamsungUtils() {

        // Example: with the flag left false the helper runs in production mode, and with it true
        // it runs in test mode.
        if (SAMSUNG_IAP_MODE_DEBUG) IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_TEST;
        else IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

        mIapHelper.setOperationMode(IAP_MODE);
    }

    /**
     * 返回剩余未消耗的有效订单
     */
    public void queryNoConsumableProduct(UnConsumeCallback unConsumeCallback) {
        this.unConsumeCallback = unConsumeCallback;
        // If orderId is still set from an unfinished payment flow, onGetOwnedProducts routes this
        // result to unConsumeCallbackPay instead of the callback stored here.
        mIapHelper.getOwnedList(false, "all", this);
    }

    /**
     * 未消耗订单查询
     */
    public void queryNoConsumableProduct(String orderId, UnConsumeCallback unConsumeCallback) {
        this.orderId = orderId;
        // Storing orderId first makes onGetOwnedProducts deliver to this payment-side callback
        // rather than to unConsumeCallback.
        this.unConsumeCallbackPay = unConsumeCallback;
        mIapHelper.getOwnedList(true, "all", this);
    }

    /**
     * 支付调用
     *
     * @param productId
     */
    public void purchaseProduct(String productId, String orderId, PayResultCallback payResultCallback) {
        this.payResultCallback = payResultCallback;

        // According to the message below, a false return means the request never reached the
        // server, so the failure is reported here and not through onPayment.
        boolean result = mIapHelper.startPayment(productId, orderId, true, this);

        if (!result) {
            // The order id reported is the field stored by the two-argument query, not the orderId
            // argument, and clearing it afterwards ends the payment flow.
            payResultCallback.onFailed(200220, "The request was not sent to server and was not processed.", this.orderId);
            this.orderId = null;
        }

    }

    /**
     * 消耗订单
     *
     * @param itemId
     * @param obj
     */
    public void consumePurchase(String itemId, Map<String, Object> obj) {

        // The consume result arrives in onConsumePurchasedItems, which only writes a log line.
        boolean result = mIapHelper.consumePurchasedItems(itemId, this);

        if (!result) {
            LogUtil.e(200401 + ";" + "Payment consume failed:" + "Samsung:" + obj);
        }

        // obj goes to Unity whether or not the consume request was sent; a send failure only shows
        // in the log.
        ToUnityResult.getInstance().setCallbackInfo(obj);
    }

    /**
     * 查询所有商品
     */
    public void queryAllProduct() {
        // The product types are passed as one comma-separated string, and the details only end up
        // in the log through onGetProducts.
        mIapHelper.getProductsDetails("consumable,non-consumable,ARS", this);
    }

    /***
     * 上报商品信息回调
     * @param _errorVO
     * @param _productList
     */
    @Override
    public void onGetProducts(final ErrorVo _errorVO, ArrayList<ProductVo> _productList) {
        if (_errorVO != null) {
            LogUtil.e("==============================" + _errorVO.getErrorCode() + "," + _errorVO.getErrorString());
        }
        // Error code 0 counts as success; items are logged one by one only when the list is
        // non-empty.
        if (_errorVO != null && _errorVO.getErrorCode() == 0) {
            // a list of item details.
            if (_productList != null && _productList.size() > 0) {
                for (ProductVo item : _productList) {
                    LogUtil.e(item);
                }
            }
        }
    }

    /**
     * 支付回调
     *
     * @param _errorVO
     * @param _purchaseVO
     */
    @Override
    public void onPayment(final ErrorVo _errorVO, final PurchaseVo _purchaseVO) {
        // Three outcomes: code 0 with a purchase goes to onSuccess; any other code, or no
        // purchase, fails with 200231 and the helper's code and text; a null error object fails
        // with 200231 as well.
        if (_errorVO != null) {
            if (_errorVO.getErrorCode() == 0 && _purchaseVO != null) {

                // payResultCallback must have been set by purchaseProduct, or this line throws
                // NullPointerException.
                payResultCallback.onSuccess(_purchaseVO);

            } else {
                String errorInfo = "Samsung pay failed,ErrorCode[" + _errorVO.getErrorCode() + "],ErrorString[" + _errorVO.getErrorString() + "]";

                payResultCallback.onFailed(200231, errorInfo, orderId);
            }
        } else {
            payResultCallback.onFailed(200231, "Samsung pay failed,_errorVO-null", orderId);
        }

        // Clearing the id on every outcome ends the payment flow, so later owned-list results go
        // to unConsumeCallback.
        orderId = null;
    }

    /***
     * 消耗订单回调
     * @param _errorVo
     * @param _consumeList
     */
    @Override
    public void onConsumePurchasedItems(ErrorVo _errorVo, ArrayList<ConsumeVo> _consumeList) {
        LogUtil.e("Samsung consume purchase items:");
    }


    /**
     * 查询消耗品
     *
     * @param _errorVO
     * @param _ownedList
     */
    @Override
    public void onGetOwnedProducts(ErrorVo _errorVO, ArrayList<OwnedProductVo> _ownedList) {
        List<OwnedProductVo> ownedProductVos = new ArrayList<>();
        // Only consumable items are kept; with code 0 and a null list both callbacks receive an
        // empty list.
        if (_errorVO != null && _errorVO.getErrorCode() == 0) {
            if (_ownedList != null) {
                for (OwnedProductVo vo : _ownedList) {
                    if (vo.getIsConsumable()) {
                        ownedProductVos.add(vo);
                    }
                }
            }

            if (!TextUtils.isEmpty(orderId)) {
                // With leftovers no payment follows, so this order ends here.
                if (ownedProductVos.size() > 0) {
                    orderId = null;
                }
                if (unConsumeCallbackPay != null) {
                    unConsumeCallbackPay.onSuccess(ownedProductVos);
                }
            } else if (unConsumeCallback != null) {
                unConsumeCallback.onSuccess(ownedProductVos);
            }
        } else if (!TextUtils.isEmpty(orderId)) {
            orderId = null;
            if (unConsumeCallbackPay != null) {
                unConsumeCallbackPay.onFail(_errorVO);
            }
        } else if (unConsumeCallback != null) {
            unConsumeCallback.onFail(_errorVO);
        }
    }
}
