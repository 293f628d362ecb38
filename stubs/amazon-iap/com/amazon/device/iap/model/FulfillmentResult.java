// Stand-in for the Amazon Appstore SDK's FulfillmentResult (com.amazon.device.iap.model).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
