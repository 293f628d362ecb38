// Stand-in for Twitter Kit's TwitterAuthException (com.twitter.sdk.android.core): a sign-in that did
// not complete. Serializable, as it travels in the sign-in screen's result.
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
