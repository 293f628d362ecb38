// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android.core) in the form the project's
// OAuth 2.0 fork uses: the OAuth 2.0 tokens and the signed-in user.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken2 authToken;
    private final TwitterMe2 data;

    public TwitterSession(TwitterAuthToken2 authToken, TwitterMe2 data) {
        this.authToken = authToken;
        this.data = data;
    }

    public TwitterAuthToken2 getAuthToken() {
        return authToken;
    }

    public TwitterMe2 getData() {
        return data;
    }
}
