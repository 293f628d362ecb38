// Stand-in for Twitter Kit's OAuthWebChromeClient (com.twitter.sdk.android.core.identity): the
// sign-in page's chrome client, with the platform's behaviour.
package com.twitter.sdk.android.core.identity;

import android.webkit.WebChromeClient;

class OAuthWebChromeClient extends WebChromeClient {
}
