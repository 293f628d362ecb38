/*
 * Receives the Amazon IAP SDK's callbacks and routes them into AmazonIapManager and back to Unity.
 * A successful purchase response stores the receipt as PAID and hands it to the manager for server
 * confirmation and fulfillment. Every other purchase status deletes the pending order named by
 * paying_skuId and sends Unity a fixed R_CODE. Purchase-update responses replay each returned
 * receipt through the same path and ask for further pages while more remain; on the first response
 * after start, they also settle pending payment state. Product-data responses only run
 * availability checks, and user-data responses are ignored.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.amazon;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.plugin.LoginEvents.PayPlugin;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonPurchasingListener implements PurchasingListener {
    private final AmazonIapManager amazonIapManager;
    /**
     * Replaced with a fresh result map on each purchase response; only the non-success branches
     * put codes into it.
     */
    private Map<String,Object> payResult;

    public AmazonPurchasingListener(AmazonIapManager amazonIapManager) {
        LogUtil.e("amazon manager init.");
        // The manager is fixed here, and since the listener is static in AmazonIapManager, later
        // callbacks keep using this first manager.
        this.amazonIapManager = amazonIapManager;
    }

    /**
     * Left empty; the user id is taken from purchase and purchase-update responses instead.
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
    }

    /**
     * 商品列表获取结果
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        LogUtil.e("amazon:" + response.toString());
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        final Set<String> unavailableSkus = response.getUnavailableSkus();
        switch (status) {
            case SUCCESSFUL:
                final Map<String, Product> catalogMap = response.getProductData();
                // Both checks return values that are discarded, so this branch changes no state.
                amazonIapManager.enablePurcahseForSkus(catalogMap);
                amazonIapManager.disablePurchaseForSkus(unavailableSkus);
                break;
            case FAILED:
                try {
                    // toJSON can throw, so the logging sits in its own try block.
                    LogUtil.e("商品信息获取失败:" + response.toJSON().toString());
                } catch (Exception e) {
                    LogUtil.e("e:::" + e.getMessage());
                }
                break;
            case NOT_SUPPORTED:
                LogUtil.d("onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        LogUtil.e("amazon:" + response.toString());
        LogUtil.e("onPurchaseResponse onResume "+ PayPlugin.getInstance().isAmazonPurchasing());
        // The purchasing flag is cleared before the status is examined, so every outcome resets
        // it.
        PayPlugin.getInstance().setAmazonPurchasing(false);

        // The non-success branches use this remembered id, not anything in the response, to choose
        // the order to delete.
        String paying_skuId=amazonIapManager.paying_skuId;
        final String currentUserId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        payResult = ToUnityResult.getInstance().payResult();

        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                // 成功获取 receipt 后 由服务端验证此交易
                String items = receipt.getSku();

                // The PAID record must exist before handleReceipt runs. Without it, the receipt is
                // acknowledged without confirming the order with the server.
                amazonIapManager.createPurchase(response.getReceipt().getReceiptId(),currentUserId,items);
                // Set the user on the service and load the entitlement for that user.
                amazonIapManager.setAmazonUserID(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                // The receipt SKU serves as the product id for the order lookup and the later
                // deletion.
                amazonIapManager.handleReceipt(items,receipt, response.getUserData());
                break;

            case ALREADY_PURCHASED:

                // Each non-success branch deletes the pending order and sends Unity a code: 200280
                // here, 200350 for an invalid SKU, 200220 for failure, 200130 when not supported,
                // and -1 otherwise.
                amazonIapManager.deleteOrder(paying_skuId);
                payResult.put("R_CODE", 200280);
                ToUnityResult.getInstance().setCallbackInfo(payResult);

                break;

            case INVALID_SKU:
                // set invalid sku response
                final Set<String> invalidSkus = new HashSet<>();
                invalidSkus.add(paying_skuId);
                // The result is discarded, and the set holds the id given to createOrder rather
                // than a store id.
                amazonIapManager.disablePurchaseForSkus(invalidSkus);
                payResult.put("R_CODE", 200350);
                amazonIapManager.deleteOrder(paying_skuId);
                ToUnityResult.getInstance().setCallbackInfo(payResult);


                break;
            case FAILED:
                amazonIapManager.deleteOrder(paying_skuId);
                payResult.put("R_CODE", 200220);
                ToUnityResult.getInstance().setCallbackInfo(payResult);
                break;
            case NOT_SUPPORTED:
                amazonIapManager.deleteOrder(paying_skuId);
                payResult.put("R_CODE", 200130);
                ToUnityResult.getInstance().setCallbackInfo(payResult);
                break;
            default:
                amazonIapManager.deleteOrder(paying_skuId);
                payResult.put("R_CODE", -1);
                ToUnityResult.getInstance().setCallbackInfo(payResult);
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        LogUtil.e("amazon:" + response.toString());
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                // Set the user on the service and load the entitlement for that user.
                amazonIapManager.setAmazonUserID(response.getUserData().getUserId(), response.getUserData()
                        .getMarketplace());
                // Runs only on the first update after start. The flag is cleared in every case
                // except an empty receipt list with a pay store id that lacks "amazon".
                if (NorraVia.isFromStart){
                    // With no receipts to replay, the pending payment state is resumed and the
                    // remembered order deleted.
                    if (response.getReceipts().size()==0){
                        if (NorraViaUtils.getInstance().getPay_storeId().contains("amazon")) {
                            // Creates and registers a manager first if none exists yet.
                            if(NorraVia.iapManager==null){
                                AmazonIapManager.initAmazon();
                            }
                            PayPlugin.getInstance().onResume();
                            NorraVia.isFromStart=false;
                            amazonIapManager.deleteOrder(amazonIapManager.paying_skuId);
                        }


                    }else{
                        NorraVia.isFromStart=false;
                    }

                }
                final List<Receipt> list_receipts = response.getReceipts();


                // createPurchase keeps an existing record, so a receipt seen before keeps its
                // stored status when it goes through handleReceipt again.
                for(Receipt receipt :list_receipts) {
                    amazonIapManager.createPurchase(receipt.getReceiptId(),response.getUserData().getUserId(),receipt.getSku());
                    amazonIapManager.handleReceipt(receipt.getSku(),receipt, response.getUserData());
                }

                if (response.hasMore()) {
                    // Passing false continues from the last page instead of restarting, and the
                    // next page arrives back in this method.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
                try {
                    LogUtil.e("支付结果更新获取失败:" + response.toJSON().toString());
                } catch (Exception e) {
                    LogUtil.e("e::::::" + e.getMessage());
                }

                break;
            case NOT_SUPPORTED:
                LogUtil.d("PurchaseUpdatesResponse: failed, should retry request");
                break;
        }
    }
}
