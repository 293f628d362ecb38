// Stand-in for Login with Amazon's ProfileScope (com.amazon.identity.auth.device.api.authorization):
// the profile scopes an app asks the user to share.
package com.amazon.identity.auth.device.api.authorization;

public class ProfileScope implements Scope {
    private final String name;

    private ProfileScope(String name) {
        this.name = name;
    }

    public static Scope profile() {
        return new ProfileScope("profile");
    }

    public static Scope postalCode() {
        return new ProfileScope("postal_code");
    }

    public static Scope userId() {
        return new ProfileScope("profile:user_id");
    }

    @Override
    public String getName() {
        return name;
    }
}
