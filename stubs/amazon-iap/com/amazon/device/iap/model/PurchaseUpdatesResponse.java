// Stand-in for the Amazon Appstore SDK's PurchaseUpdatesResponse (com.amazon.device.iap.model).
package com.amazon.device.iap.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Has no request id, unlike the Appstore SDK's PurchaseUpdatesResponse, whose getRequestId() names
 * the request being answered.
 */
public class PurchaseUpdatesResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final UserData userData;
    private final List<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, UserData userData, List<Receipt> receipts,
                                   boolean hasMore) {
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipts = receipts;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public JSONObject toJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (Receipt receipt : receipts) {
            array.put(receipt.toJSON());
        }
        return new JSONObject().put("requestStatus", requestStatus.name()).put("userData", userData.toJSON())
                .put("receipts", array).put("hasMore", hasMore);
    }

    @Override
    public String toString() {
        return "PurchaseUpdatesResponse{" + requestStatus + ", user " + userData + ", receipts " + receipts
                + ", hasMore " + hasMore + "}";
    }
}
