// Stand-in for the Amazon Appstore SDK's ProductDataResponse (com.amazon.device.iap.model).
package com.amazon.device.iap.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

/**
 * Has no request id, unlike the Appstore SDK's ProductDataResponse, whose getRequestId() names the
 * request it answers.
 */
public class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData,
                               Set<String> unavailableSkus) {
        this.requestStatus = requestStatus;
        this.productData = productData;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("requestStatus", requestStatus.name())
                .put("productData", new JSONArray(productData.keySet()))
                .put("unavailableSkus", new JSONArray(unavailableSkus));
    }

    @Override
    public String toString() {
        return "ProductDataResponse{" + requestStatus + ", products " + productData + ", unavailable "
                + unavailableSkus + "}";
    }
}
