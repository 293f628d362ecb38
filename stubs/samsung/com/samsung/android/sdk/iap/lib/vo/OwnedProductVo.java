// Stand-in for Samsung IAP's OwnedProductVo (com.samsung.android.sdk.iap.lib.vo): an item the
// user owns and the app has not consumed yet.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class OwnedProductVo extends PurchaseVo {
    public OwnedProductVo(JSONObject json) {
        super(json);
    }

    /** Items of type "item" are consumables. */
    public Boolean getIsConsumable() {
        return "item".equals(json.optString("type"));
    }

    public String dump() {
        return json.toString();
    }
}
