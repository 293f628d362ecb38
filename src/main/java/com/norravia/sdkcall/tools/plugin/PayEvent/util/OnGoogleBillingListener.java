package com.norravia.sdkcall.tools.plugin.PayEvent.util;

import com.norravia.sdkcall.tools.entity.PurchaseInfo;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Map;

/**
 * Billing events of GoogleBillingUtil. Every method does nothing here, so a listener overrides only
 * what it handles. isFromCreate is true for the listener added by the activity that made the
 * request.
 */
public class OnGoogleBillingListener {

    public void onSetupSuccess(boolean isFromCreate) {
    }

    public void onQuerySuccess(String type, List<ProductDetails> list, boolean isFromCreate) {
    }

    public void onPurchaseSuccess(Purchase purchase, boolean isFromCreate) {
    }

    public void onConsumeSuccess(Purchase purchase, boolean isFromCreate, Map<String, Object> map_payResult) {
    }

    public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isFromCreate, PurchaseInfo purchaseInfo) {
    }

    public void onBillingNull(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isFromCreate, PurchaseInfo purchaseInfo) {
    }

    public void onNoProduct(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isFromCreate, PurchaseInfo purchaseInfo) {
    }

    public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isFromCreate, PurchaseInfo purchaseInfo, Map<String, Object> map_payResult) {
    }
}
