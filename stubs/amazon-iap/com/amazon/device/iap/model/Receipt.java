// Stand-in for the Amazon Appstore SDK's Receipt (com.amazon.device.iap.model): one purchase.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lacks the Appstore SDK's getPurchaseDate() and getCancelDate(); the purchase date here is
 * milliseconds, used only by toJSON and toString.
 */
public class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final long purchaseDate;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, ProductType productType, long purchaseDate, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("itemType", productType.name())
                .put("purchaseDate", purchaseDate).put("canceled", canceled);
    }

    @Override
    public String toString() {
        return "{receiptId " + receiptId + ", sku " + sku + ", " + productType + ", purchaseDate " + purchaseDate
                + (canceled ? ", canceled" : "") + "}";
    }
}
