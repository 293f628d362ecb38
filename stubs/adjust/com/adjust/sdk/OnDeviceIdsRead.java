// Stand-in for Adjust SDK v4's OnDeviceIdsRead (com.adjust.sdk).
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
