/*
 * Shows a web page in a WebView where the signed-in user binds a pass, and reports the outcome
 * through ToUnityResult.bindPassResult. initView reads the page address and a one-key flag from
 * MERGE_TO_4X in the init params. It closes with error 300300 when no address is set, and
 * otherwise loads the page with language, location, access token, current email and base URL as
 * query parameters. The page answers through the JsBridge object exposed as "Android". Both the
 * close button and callNative finish the screen and send a result, which is a failure unless
 * isBind was set.
 */
package com.norravia.sdkcall;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.BindPassResultEntity;
import com.norravia.sdkcall.tools.net.HttpClient;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.AppUtils;
import com.norravia.sdkcall.tools.utils.DeviceUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.GsonUtils;

import java.util.Map;

public class YostarWebViewActivity extends Activity {
    /**
     * Back steps through WebView history and falls back to onBackPressed; close finishes and
     * reports on every click.
     */
    protected ImageView ivBack, ivClose;
    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * Becomes true only when the page reports type isBindPass with message "1"; nothing in this
     * class sets it back to false.
     */
    private boolean isBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.hideBottomUIMenu(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yostar_webview);
        // The listeners are attached before initView assigns mWebView, and they read it only when
        // clicked.
        setTopLayout();
        initView();
    }

    private void setTopLayout() {
        ivBack = findViewById(R.id.iv_back);
        ivClose = findViewById(R.id.iv_close);
        ivBack.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no history left, onBackPressed is called, and this class leaves it empty,
                // so on the first page the back arrow does nothing.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only asks for the screen to close, so the result below is still built and
                // sent.
                finish();
                // bindPassResult supplies the default map, and the failure code and message
                // overwrite it unless the page reported a bind.
                Map<String, Object> bindPassResult = ToUnityResult.getInstance().bindPassResult();
                if (!isBind) {
                    bindPassResult.put("R_CODE", 300300);
                    bindPassResult.put("R_MSG", "Failed to bind yostar pass");
                }
                ToUnityResult.getInstance().setCallbackInfo(bindPassResult);
            }
        });
    }

    protected void initView() {
        String url = null;
        int one_key_enable = 0;
        Map initParams = NorraViaUtils.getInstance().getInitParams();
        // ONE_KEY_ENABLE is read only when WEB_URL is present, as a Double, and intValue truncates
        // it, so 1.0 becomes 1.
        if (initParams.containsKey("MERGE_TO_4X")) {
            Map merge_to_4x = (Map) initParams.get("MERGE_TO_4X");
            if (merge_to_4x.containsKey("WEB_URL")) {
                url = (String) merge_to_4x.get("WEB_URL");
                Double oneKeyEnable = (Double) merge_to_4x.get("ONE_KEY_ENABLE");
                one_key_enable = oneKeyEnable.intValue();
            }
        }

        // A missing or empty WEB_URL closes the screen and reports failure 300300 without loading
        // anything.
        if (TextUtils.isEmpty(url)) {
            finish();
            Map<String, Object> bindPassResult = ToUnityResult.getInstance().bindPassResult();
            bindPassResult.put("R_CODE", 300300);
            bindPassResult.put("R_MSG", "Failed to bind yostar pass");
            ToUnityResult.getInstance().setCallbackInfo(bindPassResult);
            return;
        }

        String language;
        // The app language maps ko to kr and ja to ja; any other language, null included, gives
        // en.
        if (TextUtils.equals(DeviceUtils.getAppLanguage(), "ko")) {
            language = "kr";
        } else if (TextUtils.equals(DeviceUtils.getAppLanguage(), "ja")) {
            language = "ja";
        } else {
            language = "en";
        }
        String loacation = NorraViaUtils.getInstance().getLoacation();
        String accessToken = NorraViaUtils.getInstance().getAccessToken();
        String currentEmail = NorraViaUtils.getInstance().getYostarName();
        String initURL = HttpClient.getInstance().getBaseUrl();
        // Values are URL-encoded, and a null value appears as "null". language takes the
        // location, not the app language. A config value of 1.0 appears as oneKeyEnable=1.
        String formatUrl = String.format("%s?authLang=%s&language=%s&accessToken=%s&oneKeyEnable=%s&currentEmail=%s&initURL=%s", url, language, Uri.encode(loacation), Uri.encode(accessToken), one_key_enable, Uri.encode(currentEmail), Uri.encode(initURL));

        // The full URL carries the access token, so only the page address is logged
        LogUtil.d("BindYostarPass_Url:" + url);

        // The views are looked up only after the URL check passes, so an early finish never
        // touches them.
        progressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.webView);
        setWebViewSetting();
        mWebView.loadUrl(formatUrl);
    }


    private void setWebViewSetting() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the page to reach JsBridge under the name "Android".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Content and file access are turned off, while DOM storage and database storage stay on
        // for the page.
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        // JavaScript can reach only the methods marked @JavascriptInterface, here callNative.
        mWebView.addJavascriptInterface(new JsBridge(), "Android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once loading reaches 100, and reappears with the current
                // percentage for any later load below that.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // An empty WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient() {
        });
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key press with history to go back to is used here; otherwise false
                // passes the key on to the activity, where onBackPressed ignores it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    // The back key is ignored on this screen
    @Override
    public void onBackPressed() {
    }


    /**
     * As an inner class, the bridge can call finish and set isBind on this screen; WebView calls
     * its JavaScript interface methods on a background thread, not the UI thread.
     */
    public class JsBridge {
        /**
         * js调用Android方法  h5 页面绑定成功后 H5客户端回调  type=message string类型
         **/
        @JavascriptInterface
        public void callNative(String params) {
            // params is expected as JSON with a type and a message; a null or empty string skips
            // parsing and reports failure.
            LogUtil.d("BindYostarPass_CallNative:" + params);
            // finish comes first, so the screen closes whatever the page sent.
            finish();
            if (!TextUtils.isEmpty(params)) {
                BindPassResultEntity entity = GsonUtils.gsonToBean(params, BindPassResultEntity.class);
                // Success needs type "isBindPass" and message "1"; a type of isBindPass with
                // message "0" leaves isBind false and reports 300300.
                if (TextUtils.equals("isBindPass", entity.getType()) && TextUtils.equals("1", entity.getMessage())) {
                    isBind = true;
                }
            }

            Map<String, Object> bindPassResult = ToUnityResult.getInstance().bindPassResult();
            if (!isBind) {
                bindPassResult.put("R_CODE", 300300);
                bindPassResult.put("R_MSG", "Failed to bind yostar pass");
            }
            ToUnityResult.getInstance().setCallbackInfo(bindPassResult);
        }
    }
}
