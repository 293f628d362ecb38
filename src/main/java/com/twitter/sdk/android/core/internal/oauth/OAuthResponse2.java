package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.TwitterMe2;

/**
 * The users/me answer: {"data": {"id": ..., "username": ...}}.
 */
public class OAuthResponse2 {

    public TwitterMe2 data;
}
