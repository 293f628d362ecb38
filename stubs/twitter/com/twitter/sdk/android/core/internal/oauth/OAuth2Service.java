// Stand-in for Twitter Kit's OAuth2Service (com.twitter.sdk.android.core.internal.oauth), extended
// as the project's OAuth 2.0 fork uses it. requestAccessToken exchanges the authorization code at
// {api}2/oauth2/token (form: code, grant_type authorization_code, client_id Twitter.clientID, and
// the redirect_uri that OAuthController2's authorize URL names and the PKCE code_verifier whose S256
// challenge that URL carries);
// getMe reads the user at {api}2/users/me with the access token as a Bearer token. {api} is the
// base URL that the system property twitter.api.url names (a service on this machine); without it
// the callback fails. The requests go through the SDK's SdkClient, which reads each answer into
// the callback's type.
package com.twitter.sdk.android.core.internal.oauth;

import com.norravia.sdkcall.volley.SdkClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken2;
import com.twitter.sdk.android.core.TwitterException;

import java.util.LinkedHashMap;
import java.util.Map;

public class OAuth2Service {
    public static final String API_URL_PROPERTY = "twitter.api.url";

    public void requestAccessToken(Callback<TwitterAuthToken2> callback, String code, String codeVerifier) {
        String api = apiUrl(callback);
        if (api == null) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        params.put("client_id", Twitter.clientID);
        params.put("redirect_uri", "twittersdk://");
        params.put("code_verifier", codeVerifier);
        SdkClient.getInstance().post(api + "2/oauth2/token", params, callback);
    }

    public void getMe(TwitterAuthToken2 token, Callback<OAuthResponse2> callback) {
        String api = apiUrl(callback);
        if (api == null) {
            return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Authorization", "Bearer " + token.access_token);
        SdkClient.getInstance().get(api + "2/users/me", null, headers, callback);
    }

    private static String apiUrl(Callback<?> callback) {
        String url = System.getProperty(API_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            callback.failure(new TwitterException("no sign-in service: set the system property " + API_URL_PROPERTY));
            return null;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
