// Stand-in for the Amazon Appstore SDK's UserData (com.amazon.device.iap.model): the Appstore
// user and marketplace a response belongs to.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject().put("userId", userId).put("marketplace", marketplace);
    }

    @Override
    public String toString() {
        return "{userId " + userId + ", marketplace " + marketplace + "}";
    }
}
