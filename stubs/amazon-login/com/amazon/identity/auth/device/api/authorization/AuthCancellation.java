// Stand-in for Login with Amazon's AuthCancellation (com.amazon.identity.auth.device.api.authorization).
package com.amazon.identity.auth.device.api.authorization;

/**
 * Has no cause, unlike the library's, whose getCause() says why.
 */
public class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
