// Stand-in for Adjust SDK v4's AdjustEventFailure (com.adjust.sdk). A failure is a server's
// answer; this stand-in keeps events in memory and so never fails one.
package com.adjust.sdk;

public class AdjustEventFailure {
    public String eventToken;
    public String message;

    @Override
    public String toString() {
        return "Event Failure msg:" + message + " eventToken:" + eventToken;
    }
}
