/*
 * Signs the user in with Facebook and hands the result to the server call of the pending action.
 * init configures the SDK and registers one callback. startFacebook records the action and opens
 * the login screen on the content activity. That activity forwards its result to onActivityResult,
 * which feeds the callback manager. The callback then goes either to onLogin, which picks the
 * server request, or to fail, which sends Unity an error result shaped by the same action.
 */
package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.norravia.sdkcall.NorraViaContentActivity;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.Platform;
import com.norravia.sdkcall.tools.net.HttpClient;
import com.norravia.sdkcall.tools.net.LinkHttpClient;
import com.norravia.sdkcall.tools.net.UnlinkHttpClient;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Facebook login for login (10001), link (10002) and unlink (10003), started from
 * NorraViaContentActivity, which passes the login result back through onActivityResult. The
 * Facebook SDK is set up by init with the app id and client token from the settings.
 */
public class FacebookPlugin {
    /**
     * Created on the first getInstance call. Every caller shares this instance, so action and
     * callbackManager are shared too.
     */
    private static FacebookPlugin instance = null;

    /**
     * Stays null until init succeeds. Null means Facebook is off, and startFacebook reports 100221
     * without opening any screen.
     */
    private CallbackManager callbackManager;
    /**
     * The request code of the last startFacebook call. Login callbacks arrive later and read it to
     * choose the server call or the result shape.
     */
    private int action;

    private FacebookPlugin() {
    }

    public static FacebookPlugin getInstance() {
        if (instance == null) {
            instance = new FacebookPlugin();
        }
        return instance;
    }

    /**
     * Needs FACEBOOK_APPID in the settings; without it Facebook stays off and startFacebook
     * reports 100221.
     */
    public void init(Activity activity) {
        // The settings map may be absent. In that case both ids read as null and init stops at the
        // app id check.
        Map<String, Object> initParams = NorraViaUtils.getInstance().getInitParams();
        Object appId = initParams == null ? null : initParams.get("FACEBOOK_APPID");
        Object clientToken = initParams == null ? null : initParams.get("FACEBOOK_CLIENTTOKEN");
        if (appId == null || TextUtils.isEmpty(appId.toString())) {
            LogUtil.e("facebook init: FACEBOOK_APPID is empty");
            return;
        }
        try {
            // The app id and optional client token are set first so that sdkInitialize starts with
            // them.
            FacebookSdk.setApplicationId(appId.toString());
            if (clientToken != null) {
                FacebookSdk.setClientToken(clientToken.toString());
            }
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            // A single callback is registered on the shared LoginManager. Success goes to onLogin,
            // cancel to code 100220, and error to 100221.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    onLogin(loginResult);
                }

                @Override
                public void onCancel() {
                    fail(100220);
                }

                @Override
                public void onError(FacebookException e) {
                    LogUtil.e("facebook login error:" + e);
                    fail(100221);
                }
            });
        } catch (Throwable t) {
            LogUtil.e("facebook init:" + t);
            callbackManager = null;
        }
    }

    public void startFacebook(int action) {
        // The action is stored before the null check so that fail reports in the right shape. For
        // example, startFacebook(10002) before a successful init sends linkResult with R_CODE
        // 100221.
        this.action = action;
        if (callbackManager == null) {
            fail(100221);
            return;
        }
        try {
            // The host is the static NorraViaContentActivity.instance, not the activity given to
            // init. Only the public_profile read permission is asked for.
            LoginManager.getInstance().logInWithReadPermissions(NorraViaContentActivity.instance, Collections.singletonList("public_profile"));
        } catch (Exception e) {
            LogUtil.e("facebook login:" + e);
            fail(100221);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The content activity's own cancel carries an empty login result: Facebook reads a result
        // without data as the user's cancel.
        if (data != null && "".equals(data.getStringExtra("com.facebook.LoginFragment:Result"))) {
            data = null;
        }
        // Without a successful init the result is dropped, and no callback reaches Unity.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hands the Facebook user to the server call of the action. A login result is kept for
     * DevicePlugin's re-link.
     */
    private void onLogin(LoginResult loginResult) {
        String userId = loginResult.getAccessToken().getUserId();
        String token = loginResult.getAccessToken().getToken();
        Profile profile = Profile.getCurrentProfile();
        // The display name falls back to the user id when there is no current profile or its name
        // is empty. For example, a null profile with user id "123" sends "123" as the name.
        String name = profile != null && !TextUtils.isEmpty(profile.getName()) ? profile.getName() : userId;
        // Any action other than these three codes makes onLogin do nothing. Only a login stores
        // the LoginResult.
        if (action == 10001) {
            NorraViaUtils.getInstance().setFacebookResult(loginResult);
            HttpClient.getInstance().service_divce_facebook_create_login(userId, token);
        }
        if (action == 10002) {
            LinkHttpClient.getInstance().service_facebook_link(userId, token, name);
        }
        if (action == 10003) {
            // The trailing false is passed unchanged to the unlink request.
            UnlinkHttpClient.getInstance().service_facebook_unlink(userId, token, name, false);
        }
    }

    private void fail(int code) {
        // The login result shape is the default. Any action that is not 10002 or 10003, including
        // 0 before the first start, reports as a Facebook login failure.
        Map<String, Object> result = ToUnityResult.getInstance().loginResult(Platform.FACEBOOK.getIndex());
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
