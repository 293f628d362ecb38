// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth, which is
// not served; GoogleSignInOptions and GoogleSignInAccount are the real ones of play-services-base):
// a sign-in stand-in. The user answers the sign-in screen (GoogleSignInClient.getSignInIntent,
// started for a result) by cancelling, unless the user's part is played by
// userSignsIn(email, displayName) (a test's call, or a start-script line): then the result is that
// Google account. A result that carries a status under "googleSignInStatus" fails with it. The
// account id is computed from the e-mail; the id token from the account, the server client id asked
// for and a sign-in count:
//   "gsi." + base64url({"sub":..,"email":..,"name":..,"aud":serverClientId,"n":count})
//          + "." + base64url(SHA-256 of that JSON)
// so the game server's stand-in can read the account back from the token it is given.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static String email;
    private static String displayName;
    private static int signIns;
    // The options of the last sign-in screen shown.
    static GoogleSignInOptions shown;

    private GoogleSignIn() {
    }

    /** The user's part: the next sign-in screens are answered by this Google account (null: cancelled). */
    public static synchronized void userSignsIn(String email, String displayName) {
        GoogleSignIn.email = email;
        GoogleSignIn.displayName = displayName;
        System.out.println("Google Sign-In: " + (email == null ? "the user cancels sign-in" : email + " signs in"));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Status status = data == null ? null : data.getParcelableExtra("googleSignInStatus");
        if (status == null && email != null) {
            try {
                byte[] mail = email.getBytes(StandardCharsets.UTF_8);
                String id = new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(mail))
                        .mod(BigInteger.TEN.pow(21)).toString();
                String idToken = null;
                if (shown != null && shown.isIdTokenRequested()) {
                    String claims = new JSONObject().put("sub", id).put("email", email).put("name", displayName)
                            .put("aud", shown.getServerClientId()).put("n", ++signIns).toString();
                    byte[] json = claims.getBytes(StandardCharsets.UTF_8);
                    idToken = "gsi." + base64url(json) + "." + base64url(MessageDigest.getInstance("SHA-256").digest(json));
                }
                boolean emailAsked = false;
                if (shown != null) {
                    for (Scope scope : shown.getScopes()) {
                        emailAsked |= "email".equals(scope.getScopeUri());
                    }
                }
                // The real account, built as the library builds it from a sign-in response.
                return Tasks.forResult(GoogleSignInAccount.zab(id, idToken, emailAsked ? email : null, displayName,
                        null, null, null, 0L, email, new HashSet<Scope>()));
            } catch (Exception e) {
                status = new Status(8, e.toString());
            }
        }
        return Tasks.forException(new ApiException(status != null ? status : new Status(SIGN_IN_CANCELLED)));
    }

    private static String base64url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
