// Stand-in for Twitter Kit's OAuthWebViewClient (com.twitter.sdk.android.core.identity): watches the
// sign-in page. A redirect to the complete URL ends the page: its query parameters go to the
// listener as a Bundle. A page that fails to load is reported as a WebViewException.
package com.twitter.sdk.android.core.identity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Turns a redirect to the complete URL into a Bundle of its decoded query parameters for the
 * listener, and reports page load errors to it; unlike Twitter Kit's class, this stub does not
 * report SSL errors on the page to the listener.
 */
class OAuthWebViewClient extends WebViewClient {

    interface Listener {
        void onPageFinished(WebView webView, String url);

        void onSuccess(Bundle bundle);

        void onError(WebViewException exception);
    }

    private final String completeUrl;
    private final Listener listener;

    OAuthWebViewClient(String completeUrl, Listener listener) {
        this.completeUrl = completeUrl;
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(completeUrl)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        Bundle bundle = new Bundle();
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1).replaceAll("#.*$", "") : "";
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    bundle.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        listener.onSuccess(bundle);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        listener.onError(new WebViewException(errorCode, description, failingUrl));
    }
}
