package com.ys.webview;

/**
 * Holds both directions between Unity and the open web page: the callback Unity set for the
 * page's messages, and the listener of the open WebViewActivity for Unity's calls.
 */
public class WebViewListenerUtils {
    private static WebViewListenerUtils instance;
    private volatile WebViewMsgCallback msgCallback;
    private volatile CallWebViewListener callWebViewListener;

    public static synchronized WebViewListenerUtils getInstance() {
        if (instance == null) {
            instance = new WebViewListenerUtils();
        }
        return instance;
    }

    public void setMsgCallback(WebViewMsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    public WebViewMsgCallback getMsgCallback() {
        return msgCallback;
    }

    /**
     * Set by WebViewActivity while its page is open, null otherwise.
     */
    public void setCallWebViewListener(CallWebViewListener callWebViewListener) {
        this.callWebViewListener = callWebViewListener;
    }

    public CallWebViewListener getCallWebViewListener() {
        return callWebViewListener;
    }
}
