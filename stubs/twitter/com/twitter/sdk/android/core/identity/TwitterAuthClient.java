// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity) in the form
// the project's OAuth 2.0 fork uses: authorize opens the sign-in screen (OAuthActivity) for a result
// with request code 140; onActivityResult turns that result into a TwitterSession (the OAuth 2.0
// tokens "tk"/"ts" and the user "screen_name"/"user_id") or the failure it carries.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken2;
import com.twitter.sdk.android.core.TwitterMe2;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class), REQUEST_CODE);
    }

    /** Forgets the pending sign-in: its result, if one still comes, is not reported. */
    public void cancelAuthorize() {
        callback = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken2(data.getStringExtra("tk"), data.getStringExtra("ts")),
                    new TwitterMe2(data.getStringExtra("screen_name"), data.getStringExtra("user_id")));
            pending.success(new Result<>(session));
        } else if (data != null && data.getSerializableExtra("auth_error") instanceof TwitterAuthException) {
            pending.failure((TwitterAuthException) data.getSerializableExtra("auth_error"));
        } else {
            pending.failure(new TwitterAuthException("Authorize failed."));
        }
    }
}
