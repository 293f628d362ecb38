/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), GoogleSignInAccount: the
 * signed-in user. Whoever plays the user builds it from the identity it has (id, e-mail, id token)
 * and puts it in the sign-in result under "googleSignInAccount".
 */
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
