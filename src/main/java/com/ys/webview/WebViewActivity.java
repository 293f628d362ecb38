/*
 * Hosts one full-screen web page and bridges it with Unity through WebViewListenerUtils. While the
 * activity lives it is registered as the CallWebViewListener, and the page's messages go to
 * whatever WebViewMsgCallback Unity has set. startWebViewActivity puts the URL and orientation
 * into the intent that onCreate reads. The bridge is added before loadUrl so that the loaded page
 * has YsWebView.
 */
package com.ys.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Shows a page for Unity. The page posts messages with
 * YsWebView.postMessage(type, param, callid), which reach Unity's WebViewMsgCallback; Unity's
 * UtilApi.callWebView(type, callParam, callid) runs callWebView(type, callParam, callid) in the
 * page.
 */
public class WebViewActivity extends Activity implements CallWebViewListener {
    private static final String TAG = "WebViewActivity";
    private WebView webView;

    public static void startWebViewActivity(Activity activity, String url, boolean isLandscape) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLandscape", isLandscape);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag means portrait; the sensor variants let the device turn within the chosen
        // orientation.
        setRequestedOrientation(getIntent().getBooleanExtra("isLandscape", false)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this web view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsBridge(), "YsWebView");
        setContentView(webView);
        WebViewListenerUtils.getInstance().setCallWebViewListener(this);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it is still this activity, so an older page closing does not
        // unregister a newer one.
        if (WebViewListenerUtils.getInstance().getCallWebViewListener() == this) {
            WebViewListenerUtils.getInstance().setCallWebViewListener(null);
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void callWebView(String type, String callParam, String callid) {
        // JSONObject.quote turns each argument into a quoted, escaped JavaScript string literal,
        // so a value like a"b arrives intact as "a\"b".
        final String js = "callWebView(" + JSONObject.quote(type) + "," + JSONObject.quote(callParam) + ","
                + JSONObject.quote(callid) + ")";
        // Unity may call from another thread, while the web view must be used on the UI thread.
        runOnUiThread(() -> webView.evaluateJavascript(js, null));
    }

    /**
     * The page's side: its calls arrive on the web view's bridge thread.
     */
    static class JsBridge {
        @JavascriptInterface
        public void postMessage(String type, String param, String callid) {
            // Looked up on each message, since Unity can set or replace the callback at any time;
            // with none set, the message is logged and dropped.
            WebViewMsgCallback callback = WebViewListenerUtils.getInstance().getMsgCallback();
            if (callback != null) {
                callback.onMessage(type, param, callid);
            } else {
                Log.e(TAG, "WebViewMsgCallback is null");
            }
        }
    }
}
