package com.norravia.sdkcall;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norravia.sdkcall.tools.net.HttpClient;
import com.norravia.sdkcall.tools.utils.LogUtil;

/**
 * Shows one web page of the SDK: customer service, a survey or the identity check (KMC). The
 * survey's and the customer service's results are sent by their callers; for the identity check the
 * page's outcome is asked from the server once the page is closed, which sends OnCertNotify.
 */
public class WebCustormerServiceActivity extends Activity {
    public static final String WEB_URL = "WEB_URL";
    public static final String WEB_TYPE = "WEB_TYPE";
    public static final int WEB_TYPE_CUSTOMER_SERVICE = 1;
    public static final int WEB_TYPE_SURVEY = 2;
    public static final int WEB_TYPE_CERT = 3;

    private WebView mWebView;
    private ProgressBar progressBar;
    private int webType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yostar_webview);
        String url = getIntent().getStringExtra(WEB_URL);
        webType = getIntent().getIntExtra(WEB_TYPE, WEB_TYPE_CUSTOMER_SERVICE);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Links open inside this page, not in another app.
        mWebView.setWebViewClient(new WebViewClient());
        LogUtil.d("WebCustormerService type:" + webType);
        mWebView.loadUrl(url);
    }

    /**
     * Goes back in the page's history first; with none left the page closes.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webType == WEB_TYPE_CERT && mWebView != null && isFinishing()) {
            // Without the page again: status 1 answers 0, an unfinished check 300210 or 300220.
            HttpClient.getInstance().cert(this, false);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
