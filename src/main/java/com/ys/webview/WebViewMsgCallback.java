package com.ys.webview;

/**
 * Implemented by Unity (AndroidJavaProxy) to receive the messages that the page in
 * WebViewActivity posts through its JavaScript bridge.
 */
public interface WebViewMsgCallback {
    void onMessage(String type, String param, String callid);
}
