// Stand-in for Samsung IAP's PurchaseVo (com.samsung.android.sdk.iap.lib.vo): a purchase, read
// from the store's JSON record of it.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class PurchaseVo {
    final JSONObject json;

    public PurchaseVo(JSONObject json) {
        this.json = json;
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getPurchaseDate() {
        return json.optString("purchaseDate");
    }

    public String getPassThroughParam() {
        return json.optString("passThroughParam");
    }

    public String getJsonString() {
        return json.toString();
    }
}
