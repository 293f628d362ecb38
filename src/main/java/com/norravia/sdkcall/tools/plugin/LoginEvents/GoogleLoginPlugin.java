/*
 * Signs the user in with a Google account and routes the result by the action that started it.
 * init builds the sign-in client from the settings and remembers the host activity. login, link
 * and unlink each record an action and launch the sign-in intent. The activity passes its result
 * to onActivityResult, which sends the account's id, email and id token to the matching server
 * request, or reports a failure code to Unity. A successful login also keeps the account for
 * relink.
 */
package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.Platform;
import com.norravia.sdkcall.tools.net.GoogleHttpClient;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import java.util.Map;

/**
 * Google sign-in for login, link and unlink (platform 5), started from NorraViaContentActivity,
 * which passes the sign-in result back through onActivityResult. The account of the last login is
 * kept for relink.
 */
public class GoogleLoginPlugin {
    /**
     * The request code for the sign-in intent; onActivityResult ignores results with any other
     * code.
     */
    private static final int RC_SIGN_IN = 121212;
    /**
     * The Google Sign-In status a user cancel produces. It is turned into 100225, and every other
     * status becomes 100223.
     */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleLoginPlugin instance = null;

    /**
     * Set by init. signIn uses it to launch the intent, so init must run before login, link or
     * unlink.
     */
    private Activity mActivity;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Only a successful login sets this; link and unlink leave it unchanged. It stays null until
     * the first login.
     */
    private GoogleSignInAccount loginAccount;
    /**
     * Recorded by signIn and read when the result arrives, to choose the server call or the
     * failure shape.
     */
    private int action;

    private GoogleLoginPlugin() {
    }

    public static GoogleLoginPlugin getInstance() {
        if (instance == null) {
            instance = new GoogleLoginPlugin();
        }
        return instance;
    }

    /**
     * The id token is asked for the server client id in the settings (GOOGLE_CLIENT_ID).
     */
    public void init(Activity activity) {
        mActivity = activity;
        // The email is always requested, and it is sent as the account name.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        Map<String, Object> initParams = NorraViaUtils.getInstance().getInitParams();
        Object clientId = initParams == null ? null : initParams.get("GOOGLE_CLIENT_ID");
        // The id token is requested only when GOOGLE_CLIENT_ID is set. Without it, getIdToken
        // gives null and the server calls receive a null token.
        if (clientId != null && !TextUtils.isEmpty(clientId.toString())) {
            builder.requestIdToken(clientId.toString());
        }
        mGoogleSignInClient = GoogleSignIn.getClient(activity, builder.build());
    }

    public void login() {
        signIn(10001);
    }

    public void link() {
        signIn(10002);
    }

    public void unlink() {
        signIn(10003);
    }

    /**
     * Binds the account of the last Google login to the device account, as the other platforms'
     * re-links do. Without one there is nothing to bind.
     */
    public void relink() {
        if (loginAccount == null) {
            Map<String, Object> result = ToUnityResult.getInstance().linkResult();
            // A relink before any Google login answers with the link result shape and code 100223,
            // and makes no server call.
            result.put("R_CODE", 100223);
            ToUnityResult.getInstance().setCallbackInfo(result);
            return;
        }
        // The relink sends the stored account's id, email and id token along with the device uid
        // and device token.
        GoogleHttpClient.getInstance().service_device_relink(loginAccount.getId(), loginAccount.getEmail(), loginAccount.getIdToken(),
                NorraViaUtils.getInstance().getDeviceUid(), NorraViaUtils.getInstance().getDeviceToken());
    }

    private void signIn(int action) {
        this.action = action;
        // The action is saved before launching because the outcome only comes back later through
        // onActivityResult.
        mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Only the sign-in request code is handled; the host passes every result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        GoogleSignInAccount account;
        try {
            // getResult throws ApiException when sign-in failed. For example, a user who closes
            // the account picker gives status 12501, so fail(100225) runs.
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        } catch (ApiException e) {
            LogUtil.e("google sign in failed:" + e.getStatusCode());
            fail(e.getStatusCode() == SIGN_IN_CANCELLED ? 100225 : 100223);
            return;
        }
        String id = account.getId();
        String name = account.getEmail();
        String idToken = account.getIdToken();
        if (action == 10001) {
            loginAccount = account;
            // The isCreateNew flag is read from shared preferences with a default of false, and it
            // is sent as "1" or "0".
            boolean isCreateNew = (boolean) NorraViaUtils.getInstance().getSp().getSharedPreference("isCreateNew", false);
            GoogleHttpClient.getInstance().service_device_create_login(id, name, idToken, NorraVia.SDKGetDeviceID(), isCreateNew ? "1" : "0");
        }
        if (action == 10002) {
            GoogleHttpClient.getInstance().service_device_link(id, name, idToken);
        }
        if (action == 10003) {
            GoogleHttpClient.getInstance().service_device_unlink(id, name, idToken);
        }
    }

    private void fail(int code) {
        // The login shape with the Google platform index is the default. Link and unlink replace
        // it, so any other action value reports as a login failure.
        Map<String, Object> result = ToUnityResult.getInstance().loginResult(Platform.GOOGLE.getIndex());
        if (action == 10002) {
            result = ToUnityResult.getInstance().linkResult();
        }
        if (action == 10003) {
            result = ToUnityResult.getInstance().unlinkResult();
        }
        result.put("R_CODE", code);
        ToUnityResult.getInstance().setCallbackInfo(result);
    }
}
