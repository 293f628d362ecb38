// Stand-in for Twitter Kit's WebViewException (com.twitter.sdk.android.core.identity): the sign-in
// page failed to load.
package com.twitter.sdk.android.core.identity;

class WebViewException extends Exception {
    WebViewException(int errorCode, String description, String failingUrl) {
        super(description + " (" + errorCode + ") at " + failingUrl);
    }
}
