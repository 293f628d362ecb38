/*
 * Runs a Twitter login, link or unlink for the platform and action given in the launch extras, and
 * reports the outcome. startAct builds the launching intent from a caller's Bundle. onResume does
 * the work only once, guarded by initFlag. doTwitterAction initialises TwitterPlugin and reports
 * an error map through ToUnityResult if that fails; otherwise it starts authorisation, and on
 * success sends the user id, name and tokens to the HTTP client for the chosen action. If no
 * activity result has arrived by onDestroy, a failure result is sent to the Twitter or Facebook
 * plugin, chosen by platform.
 */
package com.norravia.sdkcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.net.HttpClient;
import com.norravia.sdkcall.tools.net.LinkHttpClient;
import com.norravia.sdkcall.tools.net.UnlinkHttpClient;
import com.norravia.sdkcall.tools.plugin.LoginEvents.FacebookPlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.TwitterPlugin;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Map;

public class ThirdContentActivity extends Activity {
    /**
     * This is the platform value that doTwitterAction handles and onDestroy matches; a missing
     * ARG_PLATFORM_PARAM defaults to 3 instead, which onDestroy routes to FacebookPlugin.
     */
    public static final int PLATFORM_TW = 2;

    public static final String ARG_PLATFORM_PARAM = "platform";
    public static final String ARG_ACTION_PARAM = "action";

    /**
     * These action codes are read from ARG_ACTION_PARAM, and a missing action counts as
     * ACTION_LOGIN; any other value makes a successful auth call no HTTP client.
     */
    public static final int ACTION_LOGIN = 10001;
    public static final int ACTION_LINK = 10002;
    public static final int ACTION_UNLINK = 10003;


    private int platform;
    private int action;
    /**
     * Set at the end of the first onResume, so that resuming after the auth screen does not start
     * the flow again.
     */
    private boolean initFlag = false;
    /**
     * Set by onActivityResult; if it is still false at onDestroy, a failure result is sent in
     * place of a real one.
     */
    private boolean haveResult = false;

    /**
     * Copies the bundle into the intent extras, where onResume reads ARG_PLATFORM_PARAM and
     * ARG_ACTION_PARAM.
     */
    public static void startAct(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, ThirdContentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after each return from another screen, so the flow starts only on
        // the first pass.
        if (initFlag) {
            return;
        }

        Bundle args = getIntent().getExtras();
        // Without extras the screen closes at once; onDestroy then sees platform 0 and sends
        // nothing either.
        if (args == null) {
            LogUtil.e("platforms is null in ThirdContentFragment");
            finish();
            return;
        }

        // For a platform other than PLATFORM_TW nothing starts here, and the screen stays open
        // until something closes it.
        platform = args.getInt(ARG_PLATFORM_PARAM, 3);
        action = args.getInt(ARG_ACTION_PARAM, ACTION_LOGIN);
        if (platform == PLATFORM_TW) {
            doTwitterAction();
        }
        initFlag = true;
    }

    private void doTwitterAction() {
        // A false return from initTwitter ends the flow at once with error 100222.
        final boolean hasTwitterKey = TwitterPlugin.getInstance().initTwitter(this);
        if (!hasTwitterKey) {
            // The map starts as the login result and is replaced by the link or unlink result for
            // those actions, so an unknown action is reported as a login.
            Map<String, Object> resultMap = ToUnityResult.getInstance().loginResult(PLATFORM_TW);
            if (action == ACTION_LOGIN) {
                resultMap = ToUnityResult.getInstance().loginResult(PLATFORM_TW);
            }
            if (action == ACTION_LINK) {
                resultMap = ToUnityResult.getInstance().linkResult();
            }
            if (action == ACTION_UNLINK) {
                resultMap = ToUnityResult.getInstance().unlinkResult();
            }
            resultMap.put("R_CODE", 100222);
            // R_MSG joins the text that AiriErrorUtils gives for 100222 with ": initTwitter
            // fail"; if the lookup returned "X", the message is "X: initTwitter  fail".
            resultMap.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100222) + ": " + "initTwitter" + "  fail");
            ToUnityResult.getInstance().setCallbackInfo(resultMap);
            finish();
            return;
        }

        TwitterPlugin.getInstance().startTwitterAuth(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The Twitter id arrives as a string and is parsed to long, then turned back into
                // a string for the HTTP calls; a non-numeric id throws NumberFormatException here.
                long user_id = Long.parseLong(result.data.getData().id);
                String userName = result.data.getData().username;
                String refresh_token = result.data.getAuthToken().refresh_token;
                String accessToken = result.data.getAuthToken().access_token;
                if (action == ACTION_LOGIN) {
                    // Only login keeps the Twitter result in NorraViaUtils.
                    NorraViaUtils.getInstance().setTwitterResult(result);
                    // Each action goes to its own client: HttpClient for login, LinkHttpClient for
                    // link, and UnlinkHttpClient for unlink with false as its last argument. The
                    // screen finishes right after the call returns.
                    HttpClient.getInstance().service_device_twitter_create_login(""+user_id, userName, accessToken, refresh_token);
                }
                if (action == ACTION_LINK) {
                    LinkHttpClient.getInstance().service_twitter_link(""+user_id, userName, accessToken,  refresh_token);
                }
                if (action == ACTION_UNLINK) {
                    UnlinkHttpClient.getInstance().service_twiiter_unlink(""+user_id, userName, accessToken,  refresh_token,false);
                }
                ThirdContentActivity.this.finish();
            }

            @Override
            public void failure(TwitterException exception) {
                // The map is chosen by action the same way as when initTwitter fails; here R_MSG
                // adds the exception message after a colon.
                Map<String, Object> resultMap = ToUnityResult.getInstance().loginResult(PLATFORM_TW);
                if (action == ACTION_LOGIN) {
                    resultMap = ToUnityResult.getInstance().loginResult(PLATFORM_TW);
                }
                if (action == ACTION_LINK) {
                    resultMap = ToUnityResult.getInstance().linkResult();
                }
                if (action == ACTION_UNLINK) {
                    resultMap = ToUnityResult.getInstance().unlinkResult();
                }
                resultMap.put("R_CODE", 100222);
                resultMap.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100222) + ":" + exception.getMessage());
                ToUnityResult.getInstance().setCallbackInfo(resultMap);
                ThirdContentActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A real activity result has already gone to TwitterPlugin, so no fallback is sent.
        if (haveResult) return;
        try {
            Intent intent = new Intent();
            // Twitter gets request code 140, result 1 and an auth_error exception; platform 3, the
            // default for a missing platform extra, gets a cancelled Facebook result instead.
            if (platform == PLATFORM_TW) {
                TwitterAuthException throwable = new TwitterAuthException("Failed to get authorization, bundle incomplete");
                intent.putExtra("auth_error", throwable);
                TwitterPlugin.getInstance().onActivityResult(140, 1, intent);
            }
            if (platform == 3) {
                intent.putExtra("com.facebook.LoginFragment:Result", "");
                FacebookPlugin.getInstance().onActivityResult(64206, RESULT_CANCELED, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only TwitterPlugin receives results here, whatever the request code.
        haveResult = true;
        TwitterPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
