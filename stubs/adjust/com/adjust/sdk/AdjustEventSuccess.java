// Stand-in for Adjust SDK v4's AdjustEventSuccess (com.adjust.sdk): what the success listener is
// given once an event has been tracked.
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String eventToken;
    public String adid;
    public String message;

    AdjustEventSuccess(String eventToken, String adid, String message) {
        this.eventToken = eventToken;
        this.adid = adid;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Event Success msg:" + message + " adid:" + adid + " eventToken:" + eventToken;
    }
}
