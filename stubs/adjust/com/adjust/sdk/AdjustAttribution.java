// Stand-in for Adjust SDK v4's AdjustAttribution (com.adjust.sdk). Attribution comes from
// Adjust's servers, which this stand-in does not reach, so none is ever made here.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String network;

    @Override
    public String toString() {
        return "tracker " + trackerName + " network " + network;
    }
}
