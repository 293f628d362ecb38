// Stand-in for Samsung IAP's ConsumeVo (com.samsung.android.sdk.iap.lib.vo): the outcome of
// consuming one purchase (status 0: consumed).
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final String purchaseId;
    private final int statusCode;
    private final String statusString;

    public ConsumeVo(String purchaseId, int statusCode, String statusString) {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
        this.statusString = statusString;
    }

    @Override
    public String toString() {
        return "{purchaseId " + purchaseId + ", status " + statusCode + " " + statusString + "}";
    }
}
