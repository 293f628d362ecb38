// Stand-in for Adjust SDK v4's OnAttributionChangedListener (com.adjust.sdk).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
