/*
 * Drives OAuthController2 with a stub OAuth2Service that only records the verifier it receives,
 * and a listener that keeps the last result code. startAuth loads the authorize URL into the
 * WebView, and its query carries an S256 code challenge and a state. A second controller must
 * produce a different state. A redirect with a foreign state reports code 1 and makes no token
 * request; one with the right state sends a verifier whose hash matches the challenge.
 */
package com.twitter.sdk.android.core.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthToken2;
import com.twitter.sdk.android.core.internal.oauth.OAuth2Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The sign-in page's redirect is taken only with its own state, and the code goes with the verifier of its challenge. */
@RunWith(RobolectricTestRunner.class)
public class OAuthController2Test {
    /**
     * One-element arrays let the anonymous service and the lambda listener write results the test
     * can read. A null verifier[0] means requestAccessToken was never called.
     */
    private final String[] verifier = new String[1];
    private final int[] result = {0};

    private Uri start(OAuthController2 controller, WebView webView) {
        controller.startAuth();
        // startAuth loads the page into the WebView, so the authorize URL and its query are read
        // back from getUrl.
        return Uri.parse(webView.getUrl());
    }

    @Test
    public void theRedirectNeedsItsStateAndTheCodeGoesWithTheChallengesVerifier() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        OAuth2Service service = new OAuth2Service() {
            @Override
            public void requestAccessToken(Callback<TwitterAuthToken2> callback, String code, String codeVerifier) {
                verifier[0] = codeVerifier;
            }
        };
        WebView webView = new WebView(activity);
        OAuthController2 controller = new OAuthController2(new ProgressBar(activity), webView, null, service,
                (code, data) -> result[0] = code);
        Uri authorize = start(controller, webView);
        assertEquals("S256", authorize.getQueryParameter("code_challenge_method"));
        WebView other = new WebView(activity);
        // Two separate controllers must produce different states, so a redirect meant for one
        // attempt cannot match another.
        assertNotEquals(authorize.getQueryParameter("state"), start(new OAuthController2(new ProgressBar(activity),
                other, null, service, (code, data) -> { }), other).getQueryParameter("state"));

        Bundle forged = new Bundle();
        forged.putString("code", "c1");
        // A literal state instead of the one startAuth generated, standing for a redirect this
        // controller did not start.
        forged.putString("state", "state");
        controller.onSuccess(forged);
        assertEquals(1, result[0]);
        assertNull(verifier[0]);

        Bundle redirect = new Bundle();
        redirect.putString("code", "c1");
        redirect.putString("state", authorize.getQueryParameter("state"));
        controller.onSuccess(redirect);
        // Under S256 the challenge is the SHA-256 of the verifier's ASCII bytes, in URL-safe
        // Base64 with no padding and no line breaks. Recomputing it from the verifier passed to
        // the service shows the code went out with the verifier of this challenge.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier[0].getBytes(StandardCharsets.US_ASCII));
        assertEquals(authorize.getQueryParameter("code_challenge"),
                Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }
}
