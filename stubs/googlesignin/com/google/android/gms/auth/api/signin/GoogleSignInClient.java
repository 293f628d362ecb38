// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth): the
// sign-in screen's intent, started for a result; GoogleSignIn reads the answer.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        synchronized (GoogleSignIn.class) {
            GoogleSignIn.shown = options;
        }
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage(activity.getPackageName());
        return intent;
    }
}
