/*
 * Runs the Google Play account requests for the SDK. Create-login, login and relink are POSTed to
 * paths under baseUrl, while link and unlink are forwarded to LinkHttpClient and UnlinkHttpClient.
 * Each method takes its inputs as a positional String array and builds a result map from
 * ToUnityResult. It then translates the server's numeric result into an SDK code whose message
 * comes from AiriErrorUtils. Result 0 sends no map; instead it calls
 * HttpClient.service_norravia_login with the returned uid and token. The instance is a lazily
 * created singleton, and the params field is replaced by each request.
 */
package com.norravia.sdkcall.tools.net;

import android.text.TextUtils;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.CreateLoginParams;
import com.norravia.sdkcall.tools.entity.DeviceCrateEntity;
import com.norravia.sdkcall.tools.entity.Platform;
import com.norravia.sdkcall.tools.plugin.AppEvents.NorraViaAnalyticsPlugin;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play create-login, login and relink. Every failure is pushed to Unity through
 * ToUnityResult. Success instead hands over to HttpClient.service_norravia_login, which carries the
 * flow on.
 */
public class GoogleHttpClient extends YClient {

    /**
     * Request parameters of the latest call. The success callbacks read this field again to log
     * the request.
     */
    private Map<String, Object> params;
    private static GoogleHttpClient instance;

    /**
     * Created on the first call and reused afterwards. The constructor stays public, so other
     * instances can still be made, and each one runs the init check.
     */
    public static GoogleHttpClient getInstance() {
        if (instance == null) {
            instance = new GoogleHttpClient();
        }
        return instance;
    }

    public GoogleHttpClient() {
        // The shared client is initialised with the NorraViaUtils base URL only while isInit is
        // false.
        if (!isInit) {
            initSDK(NorraViaUtils.getInstance().getBaseUrl());
        }
    }

    /**
     * strings must hold, in order, the Google id, username, id token, device id and a createNew
     * flag as decimal text. A non-numeric flag throws NumberFormatException before anything is
     * sent, and fewer than five elements throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public void service_device_create_login(String... strings) {
        // Template map for the Google platform. Every failing path fills in R_CODE and R_MSG and
        // then sends it through setCallbackInfo.
        final Map<String, Object> loginResult = ToUnityResult.getInstance().loginResult(Platform.GOOGLE.getIndex());
        params = new HashMap<>();
        params.put("google_id", strings[0]);
        params.put("google_username", strings[1]);
        params.put("google_idToken", strings[2]);
        params.put("deviceId", strings[3]);
        params.put("createNew", Integer.parseInt(strings[4]));
        String channelId = NorraViaUtils
                .getInstance().getPay_storeId();
        // channelId is only sent when the stored pay store id is neither null nor empty.
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channelId",channelId);
        }
        String url = baseUrl + "user/googleplay_createlogin";
        SdkClient.getInstance().post(url, params, new SdkHttpCallback<CreateLoginParams>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                loginResult.put("R_CODE",
                        100404);
                loginResult.put("R_MSG",
                        AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(loginResult);
            }

            @Override
            public void onSuccess(CreateLoginParams entity) {
                // A null body is treated like a network failure and reported as 100404.
                if (entity == null) {
                    loginResult.put("R_CODE", 100404);
                    loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(loginResult);
                } else {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    // On result 0 the isNew flag is saved in preferences before the hand-off. When
                    // it is 1, the uid is stored on NorraVia and the analytics login event fires.
                    // Only the login platform is recorded here, not the success platform that
                    // service_device_login also sets.
                    if (entity.getResult() == 0) {
                        NorraViaUtils.getInstance()
                                .getSp().put("isNew",
                                entity.getIsNew());
                        if (entity.getIsNew() == 1) {
                            NorraVia.getInstance()
                                    .setAiriUid(entity.getUid());
                            NorraViaAnalyticsPlugin.getInstance().enventLogIn();
                        }
                        NorraViaUtils.getInstance()
                                .setLoginPlatfrom(Platform.GOOGLE.getIndex());
                        HttpClient
                                .getInstance().service_norravia_login(Platform.GOOGLE.getIndex(),
                                entity.getUid(), entity.getToken());
                    } else if (entity.getResult() == 1) {
                        // Server results map as 1 to 100111, 2 to 100190, 3 to 100180 and 1000 to
                        // 100112. These pairings differ from the ones in service_device_login and
                        // service_device_relink.
                        loginResult.put("R_CODE", 100111);
                        loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100111));
                        ToUnityResult.getInstance().setCallbackInfo(loginResult);
                    } else if (entity.getResult() == 2) {
                        loginResult.put("R_CODE", 100190);
                        loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100190));
                        ToUnityResult.getInstance().setCallbackInfo(loginResult);
                    } else if (entity.getResult() == 3) {
                        loginResult.put("R_CODE", 100180);
                        loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100180));
                        ToUnityResult.getInstance().setCallbackInfo(loginResult);
                    } else if (entity.getResult() == 1000) {
                        loginResult.put("R_CODE", 100112);
                        loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100112));
                        ToUnityResult.getInstance().setCallbackInfo(loginResult);
                    } else {
                        // Any other result reports -1 and also submits the raw value through
                        // client_info_submit with false. For example, result 7 is sent as
                        // user/googleplay_createlogin error code:7.
                        loginResult.put("R_CODE", -1);
                        loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(loginResult);
                        HttpClient
                                .getInstance().client_info_submit(false,
                                "user/googleplay_createlogin error code:" + entity.getResult());
                    }
                }
            }
        });
    }

    /**
     * strings needs the Google id, username and id token at indexes 0 to 2. No device id or
     * createNew flag is sent on this path.
     */
    @Override
    public void service_device_login(String... strings) {
        final Map<String, Object> loginResult = ToUnityResult.getInstance().loginResult(Platform.GOOGLE.getIndex());
        params = new HashMap<>();
        params.put("google_id", strings[0]);
        params.put("google_username", strings[1]);
        params.put("google_idToken", strings[2]);
        String url = baseUrl + "user/googleplay_login";
        SdkClient.getInstance().post(url, params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onFailed(SdkException e) {
                loginResult.put("R_CODE",
                        100404);
                loginResult.put("R_MSG",
                        AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(loginResult);
                LogUtil.e(e.toString());

            }

            @Override
            public void onSuccess(DeviceCrateEntity entity) {
                if (entity == null) {
                    loginResult.put("R_CODE", 100404);
                    loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(loginResult);
                } else {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    // Success records Google as both the successful and the current login platform
                    // before handing uid and token to service_norravia_login.
                    if (entity.getResult() == 0) {
                        NorraViaUtils.getInstance()
                                .setLoginSuccessPlatfrom(Platform.GOOGLE.getIndex());
                        NorraViaUtils.getInstance()
                                .setLoginPlatfrom(Platform.GOOGLE.getIndex());
                        HttpClient
                                .getInstance().service_norravia_login(Platform.GOOGLE.getIndex(),
                                entity.getUid(),
                                entity.getToken());
                    } else if (entity.getResult() == 1) {
                        // Here result 1 maps to 100180 and 2 to 100190. Any other non-zero result
                        // becomes -1, without the extra client_info_submit call of the
                        // create-login path.
                        loginResult.put("R_CODE", 100180);
                        loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100180));
                        ToUnityResult.getInstance().setCallbackInfo(loginResult);
                    } else if (entity.getResult() == 2) {
                        loginResult.put("R_CODE", 100190);
                        loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100190));
                        ToUnityResult.getInstance().setCallbackInfo(loginResult);
                    } else {
                        loginResult.put("R_CODE", -1);
                        loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(loginResult);
                    }
                }
            }
        });
    }

    /**
     * Linking is handled entirely by LinkHttpClient with the same arguments.
     */
    @Override
    public void service_device_link(String... strings) {
        LinkHttpClient.getInstance().google_link(strings);
    }

    @Override
    public void service_device_unlink(String... strings) {
        // Unlinking is delegated to UnlinkHttpClient with false as the first argument and the
        // caller's strings unchanged.
        UnlinkHttpClient.getInstance().google_unlink(false, strings);
    }

    @Override
    public void service_device_relink(String... strings) {
        // Relink answers through the link result map rather than the login one.
        final Map<String, Object> map_linkResult = ToUnityResult.getInstance().linkResult();
        // strings holds the Google id, username and id token, followed by the uid and token of the
        // current account: five elements in all.
        params = new HashMap<>();
        params.put("google_id", strings[0]);
        params.put("google_username", strings[1]);
        params.put("google_idToken", strings[2]);
        params.put("uid", strings[3]);
        params.put("token", strings[4]);
        String url = baseUrl + "user/googleplay_re_link";
        SdkClient.getInstance().post(url, params, new SdkHttpCallback<CreateLoginParams>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                map_linkResult.put("R_CODE",
                        100404);
                map_linkResult.put("R_MSG",
                        AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
            }

            @Override
            public void onSuccess(CreateLoginParams entity) {
                if (entity == null) {
                    map_linkResult.put("R_CODE", 100404);
                    map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                } else {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    // On result 0 the new uid and token go to service_norravia_login with the
                    // extra argument 10004, which the create-login and login paths do not pass. No
                    // map is sent from here.
                    if (entity.getResult() == 0) {
                        HttpClient
                                .getInstance()
                                .service_norravia_login(Platform.GOOGLE.getIndex(),
                                        entity.getUid(),
                                        entity.getToken(), 10004);
                    } else if (entity.getResult() == 1) {
                        // Results map as 1 to 100210, 2 to 100190, 3 to 100110 and 5 to 100228.
                        // Result 4 and every other value fall through to -1.
                        map_linkResult.put("R_CODE", 100210);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100210));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (entity.getResult() == 2) {
                        map_linkResult.put("R_CODE", 100190);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100190));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (entity.getResult() == 3) {
                        map_linkResult.put("R_CODE", 100110);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100110));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (entity.getResult() == 5) {
                        map_linkResult.put("R_CODE", 100228);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100228));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else {
                        map_linkResult.put("R_CODE", -1);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    }
                }
            }
        });
    }
}
