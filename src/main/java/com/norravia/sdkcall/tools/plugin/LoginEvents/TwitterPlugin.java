/*
 * Signs in, links and unlinks Twitter accounts through one shared singleton. initTwitter
 * configures the SDK with the key and secret from the init params and records whether that worked
 * in isInit. startTwitterAuth and startTwitter use one lazily built TwitterAuthClient and cancel
 * any pending authorization before calling authorize. startTwitter picks the login, link or unlink
 * HTTP call from its action code, or reports error 100222, and finishes
 * NorraViaContentActivity.instance in both cases. onActivityResult passes results to the client
 * only after a successful init.
 */
package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.NorraViaContentActivity;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.Platform;
import com.norravia.sdkcall.tools.net.HttpClient;
import com.norravia.sdkcall.tools.net.LinkHttpClient;
import com.norravia.sdkcall.tools.net.UnlinkHttpClient;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkException;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

/**
 * 登录,链接,解绑推特账号
 */
public class TwitterPlugin {
    private static TwitterPlugin instance = null;
    volatile TwitterAuthClient authClient;
    /**
     * Becomes true only when Twitter.initialize returns without throwing; onActivityResult checks
     * it.
     */
    private boolean isInit = false;
    /**
     * This class only ever sets it to true; clearing it is left to callers of setLoging.
     */
    private boolean isLoging = false;

    private TwitterPlugin() {
    }

    public static TwitterPlugin getInstance() {
        if (instance == null) {
            instance = new TwitterPlugin();
        }
        return instance;
    }

    /**
     * 供外部配置回调使用
     */
    TwitterAuthClient getTwitterAuthClient() {
        // Double-checked locking: the volatile field lets other threads see the finished client,
        // and the lock is taken on NorraVia.class.
        if (authClient == null) {
            synchronized (NorraVia.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    //<editor-fold desc="Twitter">

    /**
     * 初始化推特SDK
     */
    public boolean initTwitter(Activity activity) {
        try {
            TwitterConfig.Builder builder = new TwitterConfig.Builder(activity);
            builder.logger(new DefaultLogger(Log.INFO));

            Map<String, Object> initParams = NorraViaUtils.getInstance().getInitParams();
            // If TWITTER_KEY or TWITTER_SECRET is missing, toString on null throws inside the try,
            // and initTwitter returns false.
            String KEY = initParams.get("TWITTER_KEY").toString();
            String SECRET = initParams.get("TWITTER_SECRET").toString();

            TwitterAuthConfig config = new TwitterAuthConfig(KEY, SECRET);
            builder.twitterAuthConfig(config);

            builder.debug(false);

            Twitter.initialize(builder.build());
            isInit = true;

            LogUtil.i("twitter init config finish");
        } catch (Exception e) {
            isInit = false;
            LogUtil.e(e.toString());
        }
        return isInit;
    }

    /**
     * 开启推特绑定
     */
    public void startTwitterAuth(Activity activity, Callback<TwitterSession> callback) {
        // Both the init params and TWITTER_CLIENT_ID must be present; otherwise the callback fails
        // with code 100190 and its error text, and no authorization starts.
        if (NorraViaUtils.getInstance().getInitParams() != null && NorraViaUtils.getInstance().getInitParams().get("TWITTER_CLIENT_ID") != null) {
            // The client id is stored in a static field on Twitter before authorization begins.
            Twitter.clientID = NorraViaUtils.getInstance().getInitParams().get("TWITTER_CLIENT_ID").toString();
            LogUtil.i("startTwitterAuth");
            // Clears any authorization still in progress so the new authorize call starts fresh.
            getTwitterAuthClient().cancelAuthorize();//执行取消方法
            getTwitterAuthClient().authorize(activity, callback);
        } else {
            //检查到Twitter未配置
            callback.onFailed(new SdkException(100190, AiriErrorUtils.getInstance().getErrorInfo(100190)));
        }
    }

    /**
     * 发起推特授权，并按action调用相应接口
     */
    public void startTwitter(final int action) {
        setLoging(true);
        LogUtil.e(" ------ twitter login call authorize");
        getTwitterAuthClient().cancelAuthorize();//执行取消方法
        getTwitterAuthClient().authorize(NorraViaContentActivity.instance, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {


                // The numeric user id is turned into a String by concatenating it with "".
                String userId = "" + result.data.getData().id;
                String userName = result.data.getData().username;

                String refreshToken = result.data.getAuthToken().refresh_token;
                String token = result.data.getAuthToken().access_token;
                // Action 10001 logs in and also keeps the whole result in NorraViaUtils, 10002
                // links and 10003 unlinks. Any other action calls no service, but the activity is
                // still finished.
                if (action == 10001) {
                    NorraViaUtils.getInstance().setTwitterResult(result);
                    HttpClient.getInstance().service_device_twitter_create_login(userId, userName, token, refreshToken);
                }
                if (action == 10002) {
                    LinkHttpClient.getInstance().service_twitter_link(userId, userName, token, refreshToken);
                }
                if (action == 10003) {
                    UnlinkHttpClient.getInstance().service_twiiter_unlink(userId, userName, token, refreshToken, false);
                }

                // Success and failure both close the hosting content activity.
                NorraViaContentActivity.instance.finish();
            }

            @Override
            public void failure(TwitterException exception) {
                // Defaults to a Twitter login result, so an action outside 10001–10003 is still
                // reported as a login failure.
                Map<String, Object> fail = ToUnityResult.getInstance().loginResult(Platform.TWITTER.getIndex());
                if (action == 10001) {
                    fail = ToUnityResult.getInstance().loginResult(Platform.TWITTER.getIndex());
                }
                if (action == 10002) {
                    fail = ToUnityResult.getInstance().linkResult();
                }
                if (action == 10003) {
                    fail = ToUnityResult.getInstance().unlinkResult();
                }
                fail.put("R_CODE", 100222);
                // The message joins the text for 100222 with the SDK exception message, separated
                // by ":".
                fail.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100222) + ":" + exception.getMessage());
                ToUnityResult.getInstance().setCallbackInfo(fail);
                NorraViaContentActivity.instance.finish();
            }
        });
    }

    /**
     * 推特回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("twitter init onActivityResult" + isInit);
        // Results that arrive before a successful initTwitter are dropped rather than passed to
        // the auth client.
        if (isInit) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }
    //</editor-fold>

    public boolean isLoging() {
        return isLoging;
    }

    public void setLoging(boolean loging) {
        isLoging = loging;
    }
}
