// Stand-in for Login with Amazon's AuthorizeResult (com.amazon.identity.auth.device.api.authorization).
package com.amazon.identity.auth.device.api.authorization;

/**
 * Only an access token; the library's also gives getAuthorizationCode() and getUser().
 */
public class AuthorizeResult {
    private final String accessToken;

    AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
