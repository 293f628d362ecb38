// Stand-in for ONE store IAP v17's IapResult (com.onestore.iap.api): a request's outcome, as the
// "responseCode" of a result intent.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_OK(0, "Success"),
    RESULT_USER_CANCELED(1, "The user canceled"),
    RESULT_SERVICE_UNAVAILABLE(2, "The service is unavailable"),
    RESULT_BILLING_UNAVAILABLE(3, "Billing is not supported on this device"),
    RESULT_ITEM_UNAVAILABLE(4, "The product is not for sale"),
    RESULT_DEVELOPER_ERROR(5, "Invalid request"),
    RESULT_ERROR(6, "Unknown error"),
    RESULT_ITEM_ALREADY_OWNED(7, "The product is already owned"),
    RESULT_ITEM_NOT_OWNED(8, "The product is not owned"),
    RESULT_NEED_LOGIN(9, "Login is needed"),
    RESULT_NEED_UPDATE(10, "An update is needed");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    static IapResult of(int code) {
        for (IapResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return RESULT_ERROR;
    }
}
