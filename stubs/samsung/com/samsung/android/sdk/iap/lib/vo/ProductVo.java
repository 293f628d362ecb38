// Stand-in for Samsung IAP's ProductVo (com.samsung.android.sdk.iap.lib.vo): a catalogue entry.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class ProductVo {
    private final JSONObject json;

    public ProductVo(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
