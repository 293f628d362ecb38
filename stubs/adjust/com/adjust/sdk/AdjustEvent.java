// Stand-in for Adjust SDK v4's AdjustEvent (com.adjust.sdk): an event token with its callback
// parameters, revenue and order id.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String eventToken;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    Double revenue;
    String currency;
    String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /** A parameter with an empty key or value is dropped, as Adjust does. */
    public void addCallbackParameter(String key, String value) {
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            System.out.println("Adjust: callback parameter " + key + "=" + value + " dropped");
            return;
        }
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "event " + eventToken + (revenue == null ? "" : " revenue " + revenue + " " + currency)
                + (orderId == null ? "" : " orderId " + orderId) + " params " + callbackParameters;
    }
}
