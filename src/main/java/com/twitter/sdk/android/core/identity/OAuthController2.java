/*
 * Runs a Twitter OAuth 2.0 authorization-code sign-in with PKCE inside a WebView. startAuth builds
 * the authorize URL from a per-instance random state and the SHA-256 challenge of a random
 * verifier, then loads it, and OAuthWebViewClient reports back through onPageFinished, onSuccess
 * and onError. On success, the returned code is checked against state and exchanged for tokens.
 * The token pair is then used to fetch the user, and the name, id and both tokens go to the
 * Listener with RESULT_OK. Each failure along the way reaches the Listener through handleAuthError
 * with code 1 and a TwitterAuthException under the auth_error extra.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken2;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterMe2;
import com.twitter.sdk.android.core.internal.oauth.OAuth2Service;
import com.twitter.sdk.android.core.internal.oauth.OAuthResponse2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

class OAuthController2 implements OAuthWebViewClient.Listener {

    /**
     * Gets the outcome: RESULT_OK with user and token extras, or 1 with an auth_error extra.
     */
    interface Listener {
        void onComplete(int responceCode, Intent data);
    }

    private final WebView webView;
    private final ProgressBar spinner;
    private final TwitterAuthConfig authConfig;
    private final OAuth2Service oAuth2Service;
    final Listener listener;

    /**
     * Set by the token callback and read by the get-me callback, so the user lookup must come
     * after the token exchange. It stays null until then.
     */
    private TwitterAuthToken2 requestToken2;
    // Each sign-in has its own state, checked on the redirect, and PKCE verifier (sent as its S256 challenge).
    private final String state = randomString();
    private final String codeVerifier = randomString();

    OAuthController2(ProgressBar spinner, WebView webView,
                     TwitterAuthConfig authConfig, OAuth2Service oAuth2Service,
                     Listener listener) {
        this.spinner = spinner;
        this.webView = webView;
        this.authConfig = authConfig;
        this.oAuth2Service = oAuth2Service;
        this.listener = listener;
    }

    void startAuth() {
        // Values are joined without encoding. That works because state and the challenge are
        // URL-safe base64 with no padding, and the scope list is already encoded with %20.
        final String authorizeUrl = "https://twitter.com/i/oauth2/authorize?response_type=code&client_id="
                + Twitter.clientID
                + "&redirect_uri=twittersdk://&scope=tweet.read%20users.read%20offline.access%20follows.read%20follows.write"
                + "&state=" + state + "&code_challenge=" + base64Url(sha256(codeVerifier)) + "&code_challenge_method=S256";
        Twitter.getLogger().d("Twitter",
                "Redirecting user to web view to complete authorization flow(OAuth2)");
        final String finalAuthorizeUrl = authorizeUrl;
        final String callbackUrl = "twittersdk://";
        setUpWebView(webView, new OAuthWebViewClient(callbackUrl, this), finalAuthorizeUrl, new OAuthWebChromeClient());
    }

    /**
     * The view stays invisible while the page loads and is shown by onPageFinished, which also
     * hides the spinner. File access and saved form data are off, while JavaScript stays on for
     * the sign-in page.
     */
    void setUpWebView(WebView webView, WebViewClient webViewClient, String url,
                      WebChromeClient webChromeClient) {
        final WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
        // loadUrl returns before the page loads, so hiding the view here still happens before
        // onPageFinished reveals it.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebChromeClient(webChromeClient);
    }


    @Override
    public void onPageFinished(WebView webView, String url) {
        dismissSpinner();
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Bundle bundle) {
        handleWebViewSuccess(bundle);
        dismissWebView();
    }

    @Override
    public void onError(WebViewException e) {
        handleWebViewError(e);
        dismissWebView();
    }

    /**
     * Only stops loading and hides the spinner; the web view's visibility is left as it is.
     */
    private void dismissWebView() {
        webView.stopLoading();
        dismissSpinner();
    }

    private void dismissSpinner() {
        spinner.setVisibility(View.GONE);
    }

    private void handleWebViewSuccess(Bundle bundle) {
        Twitter.getLogger().d("Twitter", "OAuth2 web view completed successfully");
        // The flow goes on only if a code is present and the returned state equals this
        // instance's. A null bundle, a missing code or a different state falls through to the
        // error path.
        if (bundle != null) {
            final String code = bundle.getString("code");
            if (code != null && state.equals(bundle.getString("state"))) {
                Twitter.getLogger().d("Twitter", "Converting the request token to an access token.");
                // The verifier goes with the code so the server can check it against the challenge
                // sent in startAuth.
                oAuth2Service.requestAccessToken(newRequestAccessTokenCallback(), code, codeVerifier);
                return;
                // full success
            }
        }
        // OAuthToken has some missing info: not possible to complete the flow.
        Twitter.getLogger().e("Twitter", "Failed to get authorization, bundle incomplete " + bundle, null);
        handleAuthError(1,
                new TwitterAuthException(
                        "Failed to get authorization, bundle incomplete"));
    }

    private void handleWebViewError(WebViewException e) {
        Twitter.getLogger().e("Twitter", "OAuth web view completed with an error", e);
        handleAuthError(1,
                new TwitterAuthException(
                        "OAuth web view completed with an error"));
    }

    /**
     * The exception travels as a Serializable extra under auth_error. Every caller in this class
     * passes code 1.
     */
    protected void handleAuthError(int code, TwitterAuthException exception) {
        final Intent intent = new Intent();
        intent.putExtra("auth_error", exception);
        listener.onComplete(code, intent);
    }

    /**
     * Each call returns a new callback. On success it stores the token pair in requestToken2
     * before starting the user lookup that reads it back.
     */
    Callback<TwitterAuthToken2> newRequestAccessTokenCallback() {
        return new Callback<TwitterAuthToken2>() {
            @Override
            public void success(Result<TwitterAuthToken2> result) {
                final String accessToken = result.data.access_token;
                final String refreshToken = result.data.refresh_token;
                requestToken2 = new TwitterAuthToken2(accessToken, refreshToken);
                oAuth2Service.getMe(requestToken2, newGetMeCallback());
            }

            @Override
            public void failure(TwitterException e) {
                Twitter.getLogger().e("Twitter", "Failed to get access token", e);
                handleAuthError(1,
                        new TwitterAuthException("Failed to get access token"));
            }
        };
    }

    Callback<OAuthResponse2> newGetMeCallback() {
        return new Callback<OAuthResponse2>() {
            @Override
            public void success(Result<OAuthResponse2> result) {
                final Intent intent = new Intent();
                // result.data is the response wrapper, and its data field holds the TwitterMe2
                // user.
                final TwitterMe2 me = result.data.data;
                intent.putExtra("screen_name", me.username);
                intent.putExtra("user_id", me.id);
                // tk carries the access token and ts the refresh token, both taken from
                // requestToken2 as set by the token callback.
                intent.putExtra("tk", requestToken2.access_token);
                intent.putExtra("ts", requestToken2.refresh_token);

                listener.onComplete(Activity.RESULT_OK, intent);
            }

            @Override
            public void failure(TwitterException exception) {
                Twitter.getLogger().e("Twitter", "Failed to get access token", exception);
                // A failed user lookup is reported like a failed token exchange, with code 1, even
                // though the tokens were already obtained.
                handleAuthError(1,
                        new TwitterAuthException("Failed to get access token"));
            }
        };
    }

    /**
     * 32 random bytes are 256 bits, which encode to 43 base64url characters without padding.
     */
    private static String randomString() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return base64Url(bytes);
    }

    /**
     * US-ASCII suffices because the verifier is base64url text. The 32-byte digest likewise
     * encodes to a 43-character challenge.
     */
    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this checked exception is wrapped as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        // URL_SAFE swaps + and / for - and _, NO_WRAP drops line breaks, and NO_PADDING drops the
        // trailing =. The result is the base64url form that PKCE uses.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
