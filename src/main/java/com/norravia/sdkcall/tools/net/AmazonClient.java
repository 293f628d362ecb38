/*
 * Sends create-login, login, link, unlink and relink requests for platform code 10 to the SDK
 * server and reports each outcome to Unity as an R_CODE in a result map. Each method fills the
 * shared params map from positional String arguments and posts it through SdkClient to baseUrl
 * plus an endpoint path. The server's numeric result field is then mapped to an R_CODE. When
 * create-login, login or relink succeed, uid and token go to HttpClient.service_norravia_login,
 * and the callback returns without calling setCallbackInfo. Every other outcome ends in
 * ToUnityResult.setCallbackInfo. A successful link or unlink also updates the persisted
 * LoginCache.
 */
package com.norravia.sdkcall.tools.net;

import android.text.TextUtils;

import com.norravia.sdkcall.NorraViaConnect;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.DeviceCrateEntity;
import com.norravia.sdkcall.tools.entity.LoginCache;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;
import com.norravia.sdkcall.tools.entity.Platform;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a process-wide singleton. params is a shared field that each request overwrites, and
 * the response callbacks log it when the reply arrives, so a log may show a later request's
 * values. Each request answers Unity with its own result map.
 */
public class AmazonClient extends YClient {
    private Map<String, Object> params;

    /**
     * Private, so instances come only from getInstance; the base URL is read from HttpClient at
     * construction and passed to initSDK.
     */
    private AmazonClient() {
        String url = HttpClient.getInstance().getBaseUrl();
        initSDK(url);
    }

    /**
     * volatile makes the double-checked locking in getInstance correct; without it, another thread
     * could see a non-null reference to an instance that is not fully constructed.
     */
    private static volatile AmazonClient INSTANCE = null;

    /**
     * The first null check avoids locking once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each constructing an instance.
     */
    public static AmazonClient getInstance() {
        if (INSTANCE == null) {
            synchronized (AmazonClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AmazonClient();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void service_device_create_login(String... params) {
        // Expects four arguments: access token, device id, createNew as an integer string, and
        // user name. Fewer than four throws ArrayIndexOutOfBoundsException here, and a non-numeric
        // createNew throws NumberFormatException below, both before any request is sent.
        LogUtil.e("amazon create login params [ deviceId:" + params[1] + ",createNew:" + params[2] + ",amazon_username:" + params[3] + "]");
        // The 10 here is the same platform code later passed to service_norravia_login and stored
        // as login_platfrom.
        final Map<String, Object> resDict = ToUnityResult.getInstance().loginResult(10);
        this.params = new HashMap<>();
        this.params.put("amazon_accesstoken", params[0]);
        this.params.put("deviceId", params[1]);
        this.params.put("createNew", Integer.parseInt(params[2]));
        this.params.put("amazon_username", params[3]);

        // channelId is sent only when the pay store id is non-empty; otherwise the key is left out
        // entirely rather than sent empty.
        String channelId = NorraViaUtils.getInstance().getPay_storeId();
        if (!TextUtils.isEmpty(channelId)) {
            this.params.put("channelId", channelId);
        }

        // unity callback
        final String url = baseUrl + "user/amazon_createlogin";
        SdkClient.getInstance().post(url, this.params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                resDict.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }

            @Override
            public void onSuccess(DeviceCrateEntity createBody) {
                // A null body is handled like a network failure and gets the same 100404 as
                // onFailed.
                if (createBody == null) {
                    resDict.put("R_CODE", 100404);
                } else {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(AmazonClient.this.params), createBody.toString());
                    // On result 0 the callback returns before setCallbackInfo, so no result map is
                    // sent from this method for a success; the login continues in HttpClient.
                    if (createBody.getResult() == 0) {
                        HttpClient.getInstance().service_norravia_login(10, createBody.getUid(), createBody.getToken());
                        return;
                    } else if (createBody.getResult() == 1) {
                        // Results 1 and 3 both map to 100111.
                        resDict.put("R_CODE", 100111);
                    } else if (createBody.getResult() == 2) {
                        resDict.put("R_CODE", 100190);
                    } else if (createBody.getResult() == 3) {
                        resDict.put("R_CODE", 100111);
                    } else if (createBody.getResult() == 1000) {
                        resDict.put("R_CODE", 100112);
                    } else {
                        // Only results not matched above are also sent to client_info_submit, with
                        // false as the first argument and the raw result code in the message.
                        resDict.put("R_CODE", -1);
                        HttpClient.getInstance().client_info_submit(false, "user/amazon_createlogin error code:" + createBody.getResult());
                    }
                }
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }
        });
    }

    /**
     * Takes two arguments, access token and user name; unlike create-login, it sends no device id,
     * createNew or channelId.
     */
    @Override
    public void service_device_login(String... params) {
        // unity ui
        final Map<String, Object> resDict = ToUnityResult.getInstance().loginResult(10);

        // paramters
        this.params = new HashMap<>();
        this.params.put("amazon_accesstoken", params[0]);
        this.params.put("amazon_username", params[1]);

        // unity callback
        final String url = baseUrl + "user/amazon_login";
        SdkClient.getInstance().post(url, this.params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                resDict.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }

            @Override
            public void onSuccess(DeviceCrateEntity dResult) {
                if (dResult == null) {
                    resDict.put("R_CODE", 100404);
                } else {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(AmazonClient.this.params), dResult.toString());
                    LogUtil.e(dResult.toString());
                    if (dResult.getResult() == 0) {
                        HttpClient.getInstance().service_norravia_login(10, dResult.getUid(), dResult.getToken());
                        return;
                    } else if (dResult.getResult() == 1) {
                        resDict.put("R_CODE", 100180);
                    } else if (dResult.getResult() == 2) {
                        resDict.put("R_CODE", 100190);
                    } else {
                        // Unmatched results get -1 but, unlike create-login, link and unlink, are
                        // not passed to client_info_submit.
                        resDict.put("R_CODE", -1);
                    }
                }
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }
        });
    }

    /**
     * Takes access token, accessToken and user name. params is final so the callback can read
     * params[2] after the reply.
     */
    @Override
    public void service_device_link(final String... params) {
        // unity ui
        final Map<String, Object> resDict = ToUnityResult.getInstance().linkResult();
        // paramters
        this.params = new HashMap<>();
        this.params.put("amazon_accesstoken", params[0]);
        this.params.put("accessToken", params[1]);
        this.params.put("amazon_username", params[2]);

        // unity callback
        final String url = baseUrl + "user/amazon_link";
        SdkClient.getInstance().post(url, this.params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                resDict.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }

            @Override
            public void onSuccess(DeviceCrateEntity linkResult) {
                if (linkResult == null) {
                    resDict.put("R_CODE", 100404);
                } else {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(AmazonClient.this.params), linkResult.toString());
                    if (linkResult.getResult() == 0) {
                        resDict.put("R_CODE", 0);
                        // The name returned as SOCAIL_NAME is the caller's third argument, not a
                        // value from the server reply.
                        resDict.put("SOCAIL_NAME", params[2]);
                        // The shared-preferences name is written only when the current login
                        // platform is the device index; for other platforms only LoginCache is
                        // updated.
                        if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.DEVICE.getIndex()) {
                            NorraViaUtils.getInstance().getSp().put("SHARED_DEVICE_AMAZON_NAME", params[2]);
                        }
                        // set platform info
                        LoginCache cache = new LoginCache().getCache();
                        cache.login_amazon = params[2];
                        cache.login_platfrom = 10;
                        // The cache is saved before checkGeust runs, and checkGeust is called on
                        // the same object, which already holds the new name and code 10.
                        cache.save();
                        cache.checkGeust();
                    } else if (linkResult.getResult() == 1) {
                        resDict.put("R_CODE", 100200);
                    } else if (linkResult.getResult() == 2) {
                        resDict.put("R_CODE", 100190);
                    }  else if (linkResult.getResult() == 5) {
                        // Result 5 maps to 100229 here, as it does in relink.
                        resDict.put("R_CODE", 100229);
                    } else {
                        resDict.put("R_CODE", -1);
                        HttpClient.getInstance().client_info_submit(true, "user/amazon_link error code:" + linkResult.getResult());
                    }
                }
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }
        });
    }

    @Override
    public void service_device_unlink(final String... params) {
        // A plain unlink always starts with force_unlink_pgs off; only the retry sends 1.
        amazonUnlink(false, params);
    }

    /**
     * Public so the retry can call it with force_unlink_pgs set to true; params must hold the
     * access token, accessToken and user name, in that order.
     */
    public void amazonUnlink(boolean force_unlink_pgs, final String... params) {
        // unity ui
        final Map<String, Object> resDict = ToUnityResult.getInstance().unlinkResult();
        // paramters
        this.params = new HashMap<>();
        this.params.put("amazon_accesstoken", params[0]);
        this.params.put("accessToken", params[1]);
        this.params.put("amazon_username", params[2]);
        this.params.put("force_unlink_pgs", force_unlink_pgs ? 1 : 0); //是否强制取消google绑定

        // unity callback
        final String url = baseUrl + "user/amazon_unlink";
        SdkClient.getInstance().post(url, this.params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                resDict.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }

            @Override
            public void onSuccess(DeviceCrateEntity unlinkResult) {
                if (unlinkResult == null) {
                    resDict.put("R_CODE", 100404);
                } else {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(AmazonClient.this.params), unlinkResult.toString());
                    if (unlinkResult.getResult() == 0) {
                        resDict.put("R_CODE", 0);
                        resDict.put("SOCAIL_NAME", params[2]);
                        // Mirrors link: LoginCache drops code 10, and for device logins only, the
                        // stored preference name is set to an empty string rather than removed.
                        new LoginCache().getCache().unlink(10);
                        if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.DEVICE.getIndex()) {
                            NorraViaUtils.getInstance().getSp().put("SHARED_DEVICE_AMAZON_NAME", "");
                        }
                    } else if (unlinkResult.getResult() == 1) {
                        resDict.put("R_CODE", 100200);
                    } else if (unlinkResult.getResult() == 2) {
                        resDict.put("R_CODE", 100190);
                    } else if (unlinkResult.getResult() == 3) {
                        resDict.put("R_CODE", 100213);
                    } else if (unlinkResult.getResult() == 4) {
                        // retry with force_unlink_pgs once Google Play Games has been unlinked
                        final boolean[] isFirst = {true};
                        // Result 4 does not retry at once; it registers this callback and reports
                        // 100214, and the retry runs only if onUnlink is invoked later. isFirst is
                        // a one-element array because a local captured by an anonymous class must
                        // be effectively final, yet the flag has to change.
                        NorraViaConnect.SDKForceUnlinkGooglePlayGames callback = new NorraViaConnect.SDKForceUnlinkGooglePlayGames() {
                            @Override
                            public void onUnlink() {
                                LogUtil.i("amazon_unlink SDKForceUnlinkGooglePlayGames isFirst:" + isFirst[0]);
                                // only retry the unlink once
                                if (!isFirst[0]) {
                                    return;
                                }
                                isFirst[0] = false;
                                // The retry reuses the original params with force_unlink_pgs set,
                                // as a new request with its own result map.
                                amazonUnlink(true, params);
                            }
                        };
                        // The callback is registered before setCallbackInfo runs, so it is already
                        // in place when the 100214 result reaches Unity.
                        NorraViaUtils.getInstance().setSDKForceUnlinkGooglePlayGames(callback);
                        resDict.put("R_CODE", 100214);
                    }
                    else if (unlinkResult.getResult() == 1000) {
                        // Result 1000 maps to 100140 here, whereas create-login maps the same
                        // result to 100112.
                        resDict.put("R_CODE", 100140);
                    }else {
                        resDict.put("R_CODE", -1);
                        // As in link, unmatched results are submitted with true as the first
                        // argument, unlike create-login's false.
                        HttpClient.getInstance().client_info_submit(true, "user/amazon_unlink error code:" + unlinkResult.getResult());
                    }
                }
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }
        });
    }

    @Override
    public void service_device_relink(String... params) {
        // unity ui
        final Map<String, Object> resDict = ToUnityResult.getInstance().linkResult();
        // paramters
        this.params = new HashMap<>();
        this.params.put("amazon_accesstoken", params[0]);
        this.params.put("uid", params[1]);
        this.params.put("token", params[2]);
        this.params.put("amazon_username", params[3]);

        // unity callback
        final String amazonReLinkUrl = baseUrl + "user/amazon_re_link";
        SdkClient.getInstance().post(amazonReLinkUrl, this.params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                resDict.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }

            @Override
            public void onSuccess(DeviceCrateEntity relinkResult) {
                if (relinkResult == null) {
                    resDict.put("R_CODE", 100404);
                } else {
                    LogUtil.printSuccess(amazonReLinkUrl, GsonUtils.gsonToString(AmazonClient.this.params), relinkResult.toString());
                    if (relinkResult.getResult() == 0) {
                        // Unlike login and create-login, relink passes the extra value 10004
                        // through to service_norravia_login.
                        HttpClient.getInstance().service_norravia_login(10, relinkResult.getUid(), relinkResult.getToken(), 10004);
                        return;
                    } else if (relinkResult.getResult() == 1) {
                        resDict.put("R_CODE", 100200);
                    } else if (relinkResult.getResult() == 2) {
                        resDict.put("R_CODE", 100190);
                    } else if (relinkResult.getResult() == 3) {
                        // Result 3 maps to 100130 here, while create-login maps result 3 to
                        // 100111.
                        resDict.put("R_CODE", 100130);
                    } else if (relinkResult.getResult() == 5) {
                        resDict.put("R_CODE", 100229);
                    } else {
                        resDict.put("R_CODE", -1);
                    }
                }
                ToUnityResult.getInstance().setCallbackInfo(resDict);
            }
        });
    }
}
