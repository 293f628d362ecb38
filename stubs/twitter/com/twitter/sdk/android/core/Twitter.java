// Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android.core) in the form the project's
// OAuth 2.0 fork uses: initialize keeps the config; clientID is the app's OAuth 2.0 client id,
// set by the SDK before each sign-in. getAuthConfig() is the stand-in's own, for the sign-in screen.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    public static String clientID;

    private static final Logger DEFAULT_LOGGER = new DefaultLogger(Log.INFO);
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }

    public static Logger getLogger() {
        TwitterConfig c = config;
        return c == null || c.logger == null ? DEFAULT_LOGGER : c.logger;
    }

    public static TwitterAuthConfig getAuthConfig() {
        TwitterConfig c = config;
        return c == null ? null : c.twitterAuthConfig;
    }
}
