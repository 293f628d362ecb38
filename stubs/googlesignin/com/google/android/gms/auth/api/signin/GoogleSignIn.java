/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), GoogleSignIn: the members
 * the SDK calls. The sign-in screen is the activity result of GoogleSignInClient.getSignInIntent():
 * the user signs in when that result carries a GoogleSignInAccount under "googleSignInAccount" (an
 * identity the caller gives); otherwise the status under "googleSignInStatus" is the failure, and
 * with neither the user has cancelled (status 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String EXTRA_STATUS = "googleSignInStatus";
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null) {
            Object account = data.getSerializableExtra(EXTRA_ACCOUNT);
            if (account instanceof GoogleSignInAccount) {
                return Tasks.forResult((GoogleSignInAccount) account);
            }
            Status status = data.getParcelableExtra(EXTRA_STATUS);
            if (status != null) {
                return Tasks.forException(new ApiException(status));
            }
        }
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}
