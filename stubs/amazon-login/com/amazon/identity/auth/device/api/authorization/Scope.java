// Stand-in for Login with Amazon's Scope (com.amazon.identity.auth.device.api.authorization).
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
    String getName();
}
