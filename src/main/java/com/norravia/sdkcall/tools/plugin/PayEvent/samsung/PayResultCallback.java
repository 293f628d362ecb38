package com.norravia.sdkcall.tools.plugin.PayEvent.samsung;

import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

/**
 * Outcome of one Samsung purchase started by SamsungUtils.purchaseProduct.
 */
public interface PayResultCallback {
    void onSuccess(PurchaseVo purchaseVo);

    void onFailed(int resultCode, String errorInfo, String orderId);
}
