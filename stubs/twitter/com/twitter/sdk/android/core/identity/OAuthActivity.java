// Stand-in for Twitter Kit's OAuthActivity (com.twitter.sdk.android.core.identity) in the form the
// project's OAuth 2.0 fork needs: the sign-in screen that hosts OAuthController2 (a web view and
// its spinner) and returns the controller's answer as this activity's result. The user's part on
// the sign-in page is played by a test's call or a start-script line before the page opens:
//   OAuthActivity.userSignsIn(code)  the user signs in on the next page, and the sign-in service
//                                    redirects it to the authorize URL's redirect_uri with its
//                                    state and this authorization code (the code the service
//                                    issued for the user; the backend stand-in's issueTwitterCode);
// with no part played the user cancels, as by the back key.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.internal.oauth.OAuth2Service;

public class OAuthActivity extends Activity implements OAuthController2.Listener {
    private static String nextCode;

    private OAuthController2 oAuthController;
    private WebView webView;

    /** The user's part: the user signs in on the next sign-in page; the service answers this code. */
    public static synchronized void userSignsIn(String code) {
        nextCode = code;
        System.out.println("Twitter: the next sign-in page is answered with code " + code);
    }

    private static synchronized String takeCode() {
        String code = nextCode;
        nextCode = null;
        return code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        webView = new WebView(this);
        ProgressBar spinner = new ProgressBar(this);
        layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        oAuthController = new OAuthController2(spinner, webView, Twitter.getAuthConfig(), new OAuth2Service(), this);
        oAuthController.startAuth();
        final String code = takeCode();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer(code);
            }
        });
    }

    /** The page has loaded; the user signs in (the service redirects) or goes back. */
    private void answer(String code) {
        if (isFinishing()) {
            return;
        }
        String url = webView.getUrl();
        WebViewClient client = webView.getWebViewClient();
        client.onPageFinished(webView, url);
        if (code == null) {
            System.out.println("Twitter: the user cancels the sign-in");
            onBackPressed();
            return;
        }
        Uri authorize = Uri.parse(url);
        String redirect = authorize.getQueryParameter("redirect_uri") + "?state="
                + Uri.encode(authorize.getQueryParameter("state")) + "&code=" + Uri.encode(code);
        System.out.println("Twitter: the sign-in page redirects to " + redirect);
        client.shouldOverrideUrlLoading(webView, redirect);
    }

    @Override
    public void onComplete(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        oAuthController.handleAuthError(RESULT_CANCELED,
                new TwitterAuthException("Authorization failed, request was canceled."));
    }
}
