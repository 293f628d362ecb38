/*
 * Coordinates Amazon Appstore consumable purchases between the Amazon IAP SDK, a local SQLite data
 * source and the payment server reached through PayHttpClient. initAmazon creates the shared
 * manager in NorraVia.iapManager, opens its data source and registers one static listener.
 * createOrder saves a pending order keyed by product id and remembers that id in paying_skuId.
 * When the listener gets a receipt, it stores a PAID record. handleReceipt then confirms the
 * matching order with the server, passes the server's result to Unity, deletes the order, moves
 * the record to FULFILLED and notifies Amazon. Game product ids are mapped to Amazon store ids
 * through the global product list, filtered to Amazon entries.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.amazon;

import android.app.Activity;
import android.content.Context;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.ProductBeans;
import com.norravia.sdkcall.tools.net.PayHttpClient;
import com.norravia.sdkcall.tools.plugin.PayEvent.PayUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance is kept in NorraVia.iapManager. activate must open its data source before any order
 * or purchase call, because those calls use the database directly.
 */
public class AmazonIapManager {
    private static final String REMAINING = "REMAINING";
    private static final String CONSUMED = "CONSUMED";
    private final AmazonPurchaseDataSource dataSource;
    private final Context context;
    /**
     * Product id given to the last createOrder call. The listener uses it to pick the order to
     * delete when a purchase is refused or fails. Nothing here clears it after a success.
     */
    public String paying_skuId;
    /**
     * Null until a purchase or purchase-updates response supplies a user id. It is replaced only
     * when that id changes, so a new marketplace with the same id keeps the old data.
     */
    private AmazonUserData userIapData;
    /**
     * Static, so it is built once, bound to the manager that existed at that time, and reused on
     * later initAmazon calls.
     */
    private static AmazonPurchasingListener purchasingListener;

    public AmazonIapManager(Activity activity) {
        // Store the context for later use
        this.context = activity.getApplicationContext();
        // Create data source
        dataSource = new AmazonPurchaseDataSource(this.context);
    }


    public static void initAmazon() {


        try {
            if (NorraVia.iapManager==null){
                NorraVia.iapManager =new AmazonIapManager(NorraVia.instance);

            }
            // activate runs on every call, so the data source is reopened even when the manager
            // already existed.
            NorraVia.iapManager.activate();
            if (purchasingListener==null){
                //Create the PurchasingListener and register it with the Amazon Appstore SDK
                purchasingListener = new AmazonPurchasingListener(NorraVia.iapManager);

            }

        }catch (Exception e){
            LogUtil.e("amazon 错误:"+e.getMessage());

        }

        // Registration sits outside the try block, so it still runs when the setup above logged an
        // exception.
        PurchasingService.registerListener(NorraVia.instance.getApplicationContext(), purchasingListener);

    }

    /**
     * Set the Amazon User ID.
     */
    public void setAmazonUserID(final String newAmazonUserID, final String newAmazonMarketplace) {

        // Reload the external user data if (a) we have no user, or (b) the user has changed
        if (null == newAmazonUserID) {
            if (userIapData != null) {
                // Just clear the user if there was previously a user
                userIapData = null;
            }
        } else if ((userIapData == null) || (!newAmazonUserID.equals(userIapData.getAmazonUserId()))) {

            // Reload the [new] external user data
            userIapData = reloadUserData(newAmazonUserID, newAmazonMarketplace);
        }
    }

    /**
     * 获取商品
     */
    public List<ProductBeans.ProductsBean> getAmazonProducts(){
        // Returns null rather than an empty list when no product list is loaded, so callers must
        // handle both cases.
        if (NorraViaUtils.getInstance().getProductsBeanList()==null){
            return null;
        }
        List<ProductBeans.ProductsBean>  amazon_slist=new ArrayList<>();
        for ( ProductBeans.ProductsBean productsBean:NorraViaUtils.getInstance().getProductsBeanList()) {
            // Matching is a substring test, so any store id that contains "amazon" is included.
            if (productsBean.getStoreId().contains("amazon")) {

                amazon_slist.add(productsBean);
            }
        }
       return amazon_slist;
    }

    /**
     * Falls back to the input when the list is missing, empty or has no match. If several entries
     * match, the last one wins. For example, with one entry whose product id is "gem_100" and
     * store product id "amz.gem_100", "gem_100" returns "amz.gem_100" and "coin" returns "coin".
     */
    public String getAmazonStoreID(final String productId){
        if (getAmazonProducts()==null){
            return productId;
        }
        if (getAmazonProducts().isEmpty()){
            return productId;
        }
        String storeid=productId;
        for (ProductBeans.ProductsBean productsBean:getAmazonProducts()) {
            if (productsBean.getProductId().equals(productId)){
                storeid =productsBean.getStoreProductId();
            }
        }
        return storeid;

    }

    /**
     * Checks only the product currently being paid for in PayUtils and changes no state. It
     * returns true when Amazon's catalog has a key equal to that product's store id.
     */
    public boolean enablePurcahseForSkus(final Map<String, Product> productData) {
        boolean result = false;
        if (productData.containsKey(getAmazonStoreID(PayUtils.getInstance().getProductId()))) {
            result = true;
        }
        return result;
    }

    /**
     * Returns false only when the current product's store id is in the set, so an empty set gives
     * true.
     */
    public boolean disablePurchaseForSkus(final Set<String> unavailableSkus) {
        boolean result = true;
        if (unavailableSkus.contains(getAmazonStoreID(PayUtils.getInstance().getProductId()))) {
            result = false;
        }
        return result;
    }

    /**
     * A canceled receipt is only logged here; no record or order is changed.
     */
    private void revokeConsumablePurchase(final Receipt receipt, final UserData userData) {
       LogUtil.d("user cancel pay");
    }

    /**
     * With no record this returns false. Otherwise it returns true for FULFILLED and UNAVAILABLE
     * records and false for PAID and UNKNOWN ones.
     */
    private boolean receiptAlreadyFulfilled(final String receipted, final UserData userData) {
        // The data source matches on receipt id alone; the user id is only written to the log.
        final PurchaseRecord purchaseRecord = dataSource.getPurchaseRecord(receipted, userData.getUserId());

        if (purchaseRecord==null){
            LogUtil.e("=====================================================2");
            return false;
        }
        return ((AmazonPurchaseDataSource.PurchaseStatus.FULFILLED == purchaseRecord.getStatus())
        || (AmazonPurchaseDataSource.PurchaseStatus.UNAVAILABLE == purchaseRecord.getStatus()));
    }


    /**
     * The data source skips the insert when a record with this receipt id already exists, so
     * repeated calls keep the first record and its status.
     */
    public void createPurchase(final String receipted, final String userId, final String productID) {

        LogUtil.e("create purchase start.");
        dataSource.createPurchase(receipted, userId, AmazonPurchaseDataSource.PurchaseStatus.PAID, productID);
    }

    /**
     * If an order with this product id already exists, the data source deletes it and inserts the
     * new one.
     */
    public void createOrder(final String productId, final String extraData,String orderId) {
        paying_skuId=productId;
        dataSource.createOrder(productId,extraData,orderId);
    }

    /**
     * Removes every pending order row whose product id matches; the argument is a product id, not
     * an order id.
     */
    public void deleteOrder(final String productId) {
        LogUtil.e("amazon delete order id :" + productId);
        dataSource.deleteAmazonPurchase(productId);
    }

    /**
     * Changes a row only while it is still in fromStatus, and returns true when at least one row
     * changed. This lets the PAID to FULFILLED step succeed once per receipt.
     */
    private boolean updatePurchaseStatus(final String receipted, final AmazonPurchaseDataSource.PurchaseStatus fromStatus,final AmazonPurchaseDataSource.PurchaseStatus toStatus) {
       return dataSource.updatePurchaseStatus(receipted,fromStatus,toStatus);
    }

    private void grantConsumablePurchase(final Receipt receipt, final UserData userData, final String productId) {

        try {

            // Create an entry in the database
            createPurchase(receipt.getReceiptId(), userData.getUserId(),productId);
            // If the record is already FULFILLED, no row matches. Amazon is then not notified
            // again and the order row is kept.
            final boolean wasSuccessful = updatePurchaseStatus(receipt.getReceiptId(),
                    AmazonPurchaseDataSource.PurchaseStatus.PAID,AmazonPurchaseDataSource.PurchaseStatus.FULFILLED);

            if (wasSuccessful) {
                // Amazon is told the item was delivered only after the local status has changed.
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                dataSource.deleteAmazonPurchase(productId);

            } else {
                LogUtil.d("Failed to update purchase from PAID->FULFILLED for receipt id " +
                        receipt.getReceiptId() + ", Status already changed.");
            }
        } catch (Exception e) {
            LogUtil.e("Failed to grant consumable purchase, with error " + e.getMessage());
        }
    }

    public void handleConsumablePurchase(final String productId, final Receipt receipt, final UserData userData) {
        // Both listener callers create the PAID record just before calling here, so the record is
        // normally present.
        final PurchaseRecord purchaseRecord = dataSource.getPurchaseRecord(receipt.getReceiptId(), userData.getUserId());
         // Used only in the missing-order branch; on server success, Unity receives the server's
         // own map instead.
         Map<String,Object> payResult= ToUnityResult.getInstance().payResult();
        try {
            if (purchaseRecord != null) {

                // Looked up by the record's product id, which the callers set to the receipt SKU.
                // It is found only if createOrder was given that same SKU.
                PurchaseAmazon purchaseAmazon=dataSource.getPurchaseAmazon(purchaseRecord.getProductId());
                final PurchaseAmazon finalPurchaseAmazon = purchaseAmazon;
                // With no pending order there is no order id to confirm. Amazon is still told the
                // item is fulfilled, Unity gets R_CODE 200220, and the record stays PAID.
                if (finalPurchaseAmazon ==null){
                    LogUtil.e("purchase amazon is null.");
                    // 交易完成回告
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    dataSource.deleteAmazonPurchase(productId);
                    payResult.put("R_CODE", 200220);
                    ToUnityResult.getInstance().setCallbackInfo(payResult);
                    return;
                }
                // Revoke this entitlement if the receipt has been canceled.
                if (receipt.isCanceled()) {
                    // Revoke the item
                    revokeConsumablePurchase(receipt, userData);
                }
                // The just-acquired receipt needs to be granted.
                else {
                    LogUtil.e("amazon delete 2:"+finalPurchaseAmazon.getOrderId());

                    // The server confirms the stored order using the receipt id and the Amazon
                    // user id. Nothing is granted until its success callback runs.
                    PayHttpClient.getInstance().service_confirm_order(finalPurchaseAmazon.getOrderId(), finalPurchaseAmazon.getExtraData(), receipt.getReceiptId(), userData.getUserId(), new PayHttpClient.CCallback() {
                        @Override
                        public void onSuccess(Map<String, Object> map_payResult) {
                            ToUnityResult.getInstance().setCallbackInfo(map_payResult);
                            LogUtil.e("amazon delete 3:"+finalPurchaseAmazon.getOrderId());
                            dataSource.deleteAmazonPurchase(productId);
                            // A freshly created PAID record makes this return false, so it is
                            // granted: PAID to FULFILLED, then Amazon is notified.
                            if (receiptAlreadyFulfilled(receipt.getReceiptId(), userData)) {
                                // 交易完成回告
                                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            } else {
                                grantConsumablePurchase(receipt, userData,productId);
                            }
                        }
                        // On failure, the order row and the PAID record are left as they are.
                        @Override
                        public void onFailed() { }
                    });
                }
            }else {
                // 交易完成回告
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                // Without a local record, the receipt is still acknowledged to Amazon and the
                // order removed, but Unity gets no callback.
                dataSource.deleteAmazonPurchase(productId);
            }

        } catch (Throwable e) {
            // Only errors thrown while starting the flow are caught here; they are logged and no
            // callback reaches Unity.
            LogUtil.e("Purchase cannot be completed, please retry." + e.getMessage());
        }
    }

    public void handleReceipt(final String productId, final Receipt receipt, final UserData userData) {
        LogUtil.e("=====================================================4");
        // Only consumables are handled; receipts of any other product type are ignored.
        switch (receipt.getProductType()) {
            case CONSUMABLE:
                handleConsumablePurchase(productId, receipt, userData);
                break;
        }
    }

    /**
     * Builds new user data from the two values only, with no database or network access.
     */
    private AmazonUserData reloadUserData(final String amzonUserID, final String amazonMarketplace) {

        final AmazonUserData newUserIapData = new AmazonUserData(amzonUserID, amazonMarketplace);

        return newUserIapData;
    }



    public AmazonUserData getUserIapData() {
        return userIapData;
    }

    /**
     * After closing, activate must run before any further order or purchase call.
     */
    public void deactivate() {
        dataSource.close();
    }

    public void activate() {
        dataSource.open();


    }





    /**
     * One row of the orders table, keyed by product id, holding the order id and extra data the
     * server needs to confirm a purchase.
     */
    public static class PurchaseAmazon {
        private String productId;
        private String orderId;
        private String extraData;

        @Override
        public String toString() {
            return "PurchaseAmazon{" +
                    "productId='" + productId + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", extraData='" + extraData + '\'' +
                    '}';
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getExtraData() {
            return extraData;
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }
    }

    /**
     * One row of the purchases table. Status is UNKNOWN when the stored text is not a
     * PurchaseStatus name.
     */
    public static class PurchaseRecord {
        private String productId;
        private String receiptID;
        private AmazonPurchaseDataSource.PurchaseStatus status;
        private String userID;

        public AmazonPurchaseDataSource.PurchaseStatus getStatus() {
            return status;
        }

        public void setStatus(AmazonPurchaseDataSource.PurchaseStatus status) {
            this.status = status;
        }

        public String getReceiptID() {
            return receiptID;
        }

        public void setReceiptID(String receiptID) {
            this.receiptID = receiptID;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }
    }
}
