package com.ys.webview;

/**
 * Passes a call from Unity (UtilApi.callWebView) to the open page.
 */
public interface CallWebViewListener {
    void callWebView(String type, String callParam, String callid);
}
