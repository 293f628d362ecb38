// Stand-in for ONE store IAP v17's PurchaseData (com.onestore.iap.api): a purchase as the store's
// JSON record of it, with the store's signature over that record.
package com.onestore.iap.api;

import org.json.JSONObject;

public class PurchaseData {
    private final String purchaseData;
    private final String signature;

    public PurchaseData(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return json().optString("developerPayload");
    }

    String getPurchaseId() {
        return json().optString("purchaseId");
    }

    private JSONObject json() {
        try {
            return new JSONObject(purchaseData);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
