package com.twitter.sdk.android.core;

/**
 * The OAuth 2.0 tokens of a Twitter sign-in, with the field names of the token answer
 * ({"access_token": ..., "refresh_token": ...}), so Gson reads that answer into it.
 */
public class TwitterAuthToken2 {

    public final String access_token;
    public final String refresh_token;

    public TwitterAuthToken2(String access_token, String refresh_token) {
        this.access_token = access_token;
        this.refresh_token = refresh_token;
    }
}
