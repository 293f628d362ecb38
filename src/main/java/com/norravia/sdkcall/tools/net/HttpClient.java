/*
 * Keeps the SDK's client-side conversation with its backend, from start-up settings through
 * account login, linking, deletion and push reporting. service_init_norravia fetches the settings,
 * configures logging, billing and plugins, and may chain Play Games sign-in before it reports the
 * init result. The create-login methods for device, Twitter, Facebook and Yostar, the transcode
 * verify and the re-link calls all finish in service_norravia_login. That method posts user/login,
 * maps the numeric result onto R_CODE values and, on success, runs goLoginSuccess for caching and
 * analytics. Every method fills a map from ToUnityResult and hands it to setCallbackInfo; the
 * shared params field is replaced by each request, and baseUrl must be set by initSDK first.
 */
package com.norravia.sdkcall.tools.net;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.NorraViaConnect;
import com.norravia.sdkcall.WebCustormerServiceActivity;
import com.norravia.sdkcall.base.CallBack;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.config.SdkConfig;
import com.norravia.sdkcall.tools.entity.CertEntity;
import com.norravia.sdkcall.tools.entity.Channel;
import com.norravia.sdkcall.tools.entity.CreateLoginParams;
import com.norravia.sdkcall.tools.entity.DeviceCrateEntity;
import com.norravia.sdkcall.tools.entity.GTCaptchaEntity;
import com.norravia.sdkcall.tools.entity.InitParams;
import com.norravia.sdkcall.tools.entity.LoginCache;
import com.norravia.sdkcall.tools.entity.LoginResult;
import com.norravia.sdkcall.tools.entity.PGSAuthResult;
import com.norravia.sdkcall.tools.entity.Platform;
import com.norravia.sdkcall.tools.entity.PushCallbackEntity;
import com.norravia.sdkcall.tools.entity.PushNotificationBeen;
import com.norravia.sdkcall.tools.entity.PushResaultEntity;
import com.norravia.sdkcall.tools.entity.SurveyEntity;
import com.norravia.sdkcall.tools.entity.TanscodeRequestParams;
import com.norravia.sdkcall.tools.entity.YostarParams;
import com.norravia.sdkcall.tools.plugin.AppEvents.AiHelpPlugin;
import com.norravia.sdkcall.tools.plugin.AppEvents.NorraViaAnalyticsPlugin;
import com.norravia.sdkcall.tools.plugin.AppEvents.PushPlugin;
import com.norravia.sdkcall.tools.plugin.AppEvents.RemoteConfigPlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.FacebookPlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.PayPlugin;
import com.norravia.sdkcall.tools.plugin.PayEvent.GooglePayUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.amazon.AmazonIapManager;
import com.norravia.sdkcall.tools.plugin.PayEvent.samsung.SamsungUtils;
import com.norravia.sdkcall.tools.plugin.log.LogUploadComponent;
import com.norravia.sdkcall.tools.plugin.net.NetCheckComponent;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.DeviceUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.utils.SPUtils;
import com.norravia.sdkcall.tools.utils.SharedPreferencesHelper;
import com.norravia.sdkcall.tools.utils.ToastUtils;
import com.norravia.sdkcall.volley.LogTool;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created single instance whose fields are shared by every request method, so a request
 * built after another one replaces the params map that the earlier callback will later log.
 */
public class HttpClient {

    /**
     * Filled on the first getInstance call and kept for the life of the process.
     */
    private static HttpClient instance;
    private String deviceId;// 设备号
    /**
     * Body of the request most recently built by a method that assigns this field. Callbacks read
     * it only for LogUtil.printSuccess, so they log whatever request was built last when they run.
     * client_info_submit and pushCallBack use local maps instead.
     */
    private Map<String, Object> params;
    private String baseUrl;
    /**
     * Push-service headers from PushPlugin.getHeaders, assigned by pushCommit and pushCallBack and
     * read again in their success logging.
     */
    private Map<String, Object> headers;

    /**
     * The device id is read once here and reused by the device, Twitter and Facebook create
     * requests. service_norravia_login and the create-login that takes the email code read it
     * afresh.
     */
    private HttpClient() {
        deviceId = NorraVia.getInstance().getDeviceId(NorraVia.instance);
        LogUtil.e("HttpClient:" + deviceId);
    }

    public static HttpClient getInstance() {
        // The first call runs the constructor, which reads the device id through
        // NorraVia.instance, so NorraVia must be set up before anything asks for this client.
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void initSDK(String base_url) {
        this.baseUrl = base_url.endsWith("/") ? base_url : base_url + "/";
    }

    /**
     * Writes each argument as its own info line under the tag "OkHttpClientRequest".
     */
    private void syso(String... str) {
        for (String s : str) {
            Log.i("OkHttpClientRequest", s + "\n");
        }
    }

    /**
     * Returns the slash-terminated root, or null when initSDK has not yet run.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Each setting below is stored on NorraViaUtils before anything reads it, and initSDK must run
     * before baseUrl is used for the getSettings URL. Unity hears the outcome only through
     * initResult.
     */
    public void service_init_norravia(final Activity activity, final String sdk_url, String pay_storeId, boolean isShowDebugLog) {

        // Installs the "norravia_shared" preference store that getSp returns. The login, device
        // and retention keys used later in this class all live in it.
        NorraViaUtils.getInstance().setSp(new SharedPreferencesHelper(NorraVia.instance, "norravia_shared"));
        NorraViaUtils.getInstance().setLogger(isShowDebugLog);
        // Stores the store id exactly as passed, before the "googleplay" default below is applied.
        // getPay_storeId can therefore return an empty value, while the settings request and the
        // billing choice use the defaulted one.
        NorraViaUtils.getInstance().setPay_storeId(pay_storeId);
        NorraViaUtils.getInstance().setBaseUrl(sdk_url);
        // NorraViaUtils keeps the raw URL, while this class keeps the slash-normalized copy used
        // for every endpoint.
        initSDK(sdk_url);
        FacebookClient.getCode("0", "1");

        // One result map serves the whole init. The failure branches, the success branch and the
        // Play Games chain through service_pgs_auth and service_norravia_pgs_link_info_init all
        // fill and send this same instance.
        Map<String, Object> initResult = ToUnityResult.getInstance().initResult();

        // TextUtils.isEmpty is true for both null and "", so either one becomes "googleplay".
        if (TextUtils.isEmpty(pay_storeId)) {
            pay_storeId = "googleplay";
        }
        // pay_storeId is reassigned above, so it is not effectively final. The anonymous callback
        // needs this final copy.
        String finalPay_storeId = pay_storeId;
        SdkConfig.setCurrentAssetConfig();
        // 开始网络检测
        NetCheckComponent.getInstance().init(activity);
        // 开始数据网络检测
        InitParams.SettingsBean.DETECTIONADDRESS detectionAddress = NorraViaUtils.getInstance().getDetectionAddress();
        // The check also runs when no detection address is held yet. Only a stored address whose
        // ENABLE is something other than 1 skips it.
        if (detectionAddress == null || detectionAddress.getENABLE() == 1) {
            NetCheckComponent.getInstance().autoCheck("init");
        }
        // 开始日志采集
        LogUploadComponent.getInstance().init(activity);
        // The settings request carries only storeId, already defaulted. For example, an empty id
        // is sent as "googleplay".
        final String urlInitNorraVia = baseUrl + "app/getSettings";
        params = new HashMap<>();
        params.put("storeId", finalPay_storeId);
        SdkClient.getInstance().post(urlInitNorraVia, params, new SdkHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.printSuccess(urlInitNorraVia, GsonUtils.gsonToString(params), result);
                // Gson parses into a generic map, so JSON numbers come back as Double and JSON
                // objects come back as Map. The casts to double and the ceil step below rely on
                // this.
                Map<String, Object> map = new Gson().fromJson(result, new TypeToken<Map<String, Object>>() {
                }.getType());
                // 100230 is the init-failure code, used here and in onFailed. It becomes 0 only
                // after the settings are accepted.
                Integer R_CODE = 100230;
                // A missing body, a missing "settings" key or a settings value whose string form
                // is empty ends init here with "init fail". Nothing below runs, so the log flags,
                // plugins, billing and mSdkInitFlag are left untouched.
                if (map == null || map.get("settings") == null || TextUtils.isEmpty(map.get("settings").toString())) {
                    initResult.put("R_MSG", "init fail");
                    initResult.put("R_CODE", R_CODE);
                    ToUnityResult.getInstance().setCallbackInfo(initResult);
                    return;
                }
                ToastUtils.showLong("你正在使用的SDK_URL为：" + sdk_url + "为测试环境\n请在正式环境切换为正式的SDK_URL");
                // EuropeUnion must be present as a JSON boolean. Unboxing a missing value or a
                // non-boolean value throws here, before anything below is stored.
                boolean isEurope = (boolean) map.get("EuropeUnion");
                // Gson turns the JSON object into a Map, so this cast holds whenever "settings" is
                // an object.
                Map<String, Object> settings = (Map<String, Object>) map.get("settings");
                // Kept as a raw map and may be null when the key is absent.
                Map AdjustEventTokens = (Map) settings.get("ADJUST_EVENTTOKENS");

                NorraViaUtils.getInstance().setInitEurope(isEurope);
                NorraViaUtils.getInstance().setADJUST_EVENTTOKENS(AdjustEventTokens);
                NorraViaUtils.getInstance().setInitParams(settings);
                boolean debug = false;
                int DEBUG = 0;
                if (settings.containsKey("app_debug")) {
                    Log.e("DEBUG", "DEBUG" + settings.get("app_debug").toString());
                    // The setting arrives as a Double, so its string is parsed and rounded up.
                    // "1.0" gives 1, "0.0" gives 0, and "0.2" also rounds up to 1.
                    DEBUG = (int) Math.ceil(Double.valueOf(settings.get("app_debug").toString()));
                }
                Log.e("DEBUG", "DEBUG" + DEBUG);
                // Only a rounded value of exactly 1 turns logging on. For example, a rounded 2
                // leaves debug false.
                if (DEBUG == 1) {
                    debug = true;
                }
                initResult.put("SHOW_LOG", debug);
                // The same flag drives the SHOW_LOG field sent to Unity and all three logger
                // switches, so they never disagree after init.
                LogUtil.DEBUG = debug;
                LogUtil.OPEN_LOG = debug;
                LogTool.OPEN_LOG = debug;
                AiHelpPlugin.setFcmPushToken(NorraVia.SDKGetFirebaseToken());
                // The success code is set before the optional Play Games step, so that chain sends
                // the map as a success unless it changes R_CODE itself.
                R_CODE = 0;
                initResult.put("R_MSG", "init success");
                initResult.put("R_CODE", R_CODE);
                // 初始化FACEBOOK
                FacebookPlugin.getInstance().init(NorraVia.instance);
                // The whole response map is kept, not only its settings.
                NorraViaUtils.getInstance().setSettingMap(map);
                if (settings.containsKey("DETECTION_ADDRESS")) {
                    // The address object is serialized back to a JSON string before it is stored.
                    // The detection check at the top of the next init run reads this value.
                    NorraViaUtils.getInstance().setDetectionAddress(GsonUtils.gsonToString(settings.get("DETECTION_ADDRESS")));
                }
                if (settings.containsKey("LOG_ENABLE")) {
                    // LOG_ENABLE arrives as a Double. Exactly 1.0 becomes 1 and any other number
                    // becomes 0. A non-numeric value throws ClassCastException.
                    int log_enable = ((double) settings.get("LOG_ENABLE")) == 1 ? 1 : 0;
                    NorraViaUtils.getInstance().setLogEnable(log_enable);
                } else {
                    NorraViaUtils.getInstance().setLogEnable(0);
                }
                // The REMOTE_CONFIG value is passed through as an untyped list and may be null
                // when the key is missing.
                RemoteConfigPlugin.fetchData((ArrayList) settings.get("REMOTE_CONFIG"));

                //init pay
                NorraViaUtils.getInstance().removeProductsBeanList();

                // The store is chosen by the first substring that matches, so "googleplay" picks
                // Google billing. Ids containing "samsung" only copy IAP_MODE_DEBUG into a flag.
                // Any exception is printed and swallowed so the rest of init still runs.
                try {
                    if (finalPay_storeId.contains("google")) {
                        GooglePayUtils.INSTANCE.initGooglePay();
                    } else if (finalPay_storeId.contains("amazon")) {
                        AmazonIapManager.initAmazon();
                    } else if (finalPay_storeId.contains("samsung")) {
                        SamsungUtils.SAMSUNG_IAP_MODE_DEBUG = (Boolean) settings.get("IAP_MODE_DEBUG");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //是否正常弹出游戏内协议弹窗
                if (!TextUtils.isEmpty(NorraViaUtils.getInstance().getAgentVersion())) {
                    if (!NorraViaUtils.getInstance().getAgentVersion().equals(NorraViaUtils.getInstance().getSpAgreementVersion())) {
                        initResult.put("IS_POPUP_AGREEMENT", 1);
                    } else {
                        initResult.put("IS_POPUP_AGREEMENT", 0);
                    }
                } else {
                    initResult.put("IS_POPUP_AGREEMENT", 0);
                }
                // The returned object is not used; the call only makes sure the analytics plugin
                // instance exists.
                NorraViaAnalyticsPlugin.getInstance();
                String googleClientId = (String) settings.get("GOOGLE_CLIENT_ID");
                // The Play Games path needs both a client id from settings and the games APP_ID
                // meta-data in the manifest. On that path, service_pgs_auth and its follow-up send
                // initResult later. Otherwise initResult is sent right here.
                if (!TextUtils.isEmpty(googleClientId)
                        && !TextUtils.isEmpty(NorraViaUtils.getMetaDataOfApplicaiton("com.google.android.gms.games.APP_ID"))) {
                    LogUtil.i("googleClientId:" + googleClientId);
                    service_pgs_auth(activity, googleClientId, initResult);
                } else {
                    // Clearing the three cached Play Games values makes service_norravia_login see
                    // an empty pgs_token, so it skips the extra pgs_login round trip.
                    if (!TextUtils.isEmpty(SPUtils.getInstance().getString("pgs_token"))) {
                        SPUtils.getInstance().put("pgs_token", "");
                        SPUtils.getInstance().put("pgs_display_name", "");
                        SPUtils.getInstance().put("pgs_id", "");
                    }
                    LogUtil.i("googleClientId:null");
                    ToUnityResult.getInstance().setCallbackInfo(initResult);
                }
                // The flag is set even while the Play Games chain may still be running, so it can
                // be true before the init result has reached Unity.
                NorraVia.mSdkInitFlag = true;
                // A notification stored under "push_extra" with a non-empty id is delivered as its
                // own push result, separate from the init result.
                PushResaultEntity pushResaultEntity = GsonUtils.gsonToBean(SPUtils.getInstance().getString("push_extra", ""), PushResaultEntity.class);
                if (null != pushResaultEntity && !TextUtils.isEmpty(pushResaultEntity.getNotificationID())) {
                    Map<String, Object> pushResult = ToUnityResult.getInstance().pushResult();
                    pushResult.put("NOTIFICATION_ID", pushResaultEntity.getNotificationID());
                    pushResult.put("EXTRA", pushResaultEntity.getExtra());
                    ToUnityResult.getInstance().setCallbackInfo(pushResult);
                }
                // Stored notifications are decoded from "push_notifications" into a map keyed by
                // integer and handed to PushPlugin.
                HashMap<Integer, PushNotificationBeen> list = GsonUtils.gsonToHashMaps(SPUtils.getInstance().getString("push_notifications"));
                PushPlugin.getInstance().onPushCallBack(list);
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                // A transport failure reports the same 100230 init failure as a response without
                // usable settings.
                initResult.put("R_MSG", "init fail");
                initResult.put("R_CODE", 100230);
                ToUnityResult.getInstance().setCallbackInfo(initResult);
            }
        });
    }

    /**
     * Asks Play Games for a one-time server code for the configured client id and exchanges it at
     * user/google_oauth_code. On success it caches the Play Games token, name and id, then looks
     * up linked accounts through service_norravia_pgs_link_info_init. The exchange failure and the
     * ApiException path clear the three cached values and still send initResult so Unity gets an
     * init answer. A null exchange response returns without sending.
     */
    private void service_pgs_auth(Activity activity, final String googleClientId, final Map<String, Object> initResult) {
        // The false argument asks for the server code without forcing a refresh token.
        PlayGames.getGamesSignInClient(activity).requestServerSideAccess(googleClientId, false).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                try {
                    // getResult with ApiException.class rethrows a failed task's ApiException,
                    // which lands in the catch below. The code is then sent as "Code" beside the
                    // client id.
                    String taskCode = task.getResult(ApiException.class);
                    LogUtil.i("onComplete:taskCode" + taskCode);
                    final String urlPGSOath = baseUrl + "user/google_oauth_code";
                    params = new HashMap<>();
                    params.put("ClientId", googleClientId);
                    params.put("Code", taskCode);
                    SdkClient.getInstance().post(urlPGSOath, params, new SdkHttpCallback<PGSAuthResult>() {
                        @Override
                        public void onSuccess(PGSAuthResult result) {
                            // A null parsed response returns without sending initResult or
                            // touching the cached values.
                            if (result == null) return;
                            LogUtil.printSuccess(urlPGSOath, GsonUtils.gsonToString(params), result.toString());
                            SPUtils.getInstance().put("pgs_token", result.getPgs_local_token());
                            SPUtils.getInstance().put("pgs_display_name", result.getPgs_displayName());
                            SPUtils.getInstance().put("pgs_id", result.getPgs_playerId());
                            // Passes the fresh local token on, so the stored login shown to Unity
                            // comes from the account linked to this Play Games identity.
                            service_norravia_pgs_link_info_init(result.getPgs_local_token(), initResult);
                        }

                        @Override
                        public void onFailed(SdkException exception) {
                            LogUtil.e(exception.toString());
                            // The cache is cleared so a later service_norravia_login does not
                            // attempt a pgs_login with a token that failed to validate.
                            SPUtils.getInstance().put("pgs_token", "");
                            SPUtils.getInstance().put("pgs_display_name", "");
                            SPUtils.getInstance().put("pgs_id", "");
                            LogUtil.e("user/google_oauth_code SdkException:" + exception.getCode() + ":" + exception.getMessage());
                            ToUnityResult.getInstance().setCallbackInfo(initResult);
                        }

                    });
                } catch (ApiException apiException) {
                    // A sign-in ApiException is handled like a failed exchange. All three keys are
                    // emptied, and initResult goes out without Play Games data.
                    SPUtils.getInstance().put("pgs_token", "");
                    SPUtils.getInstance().put("pgs_display_name", "");
                    SPUtils.getInstance().put("pgs_id", "");
                    LogUtil.e("user/google_oauth_code ApiException:" + apiException.getStatusCode() + ":" + apiException.getMessage());
                    apiException.printStackTrace();
                    ToUnityResult.getInstance().setCallbackInfo(initResult);
                }
            }
        });
    }

    /**
     * Posts the cached Play Games token to user/pgs_login during init. On result 0 it records the
     * returned uid as the cached login and marks initResult with ISCACHE, LOGIN_UID,
     * LOGIN_PLATFORM and LOGIN_NAME. Platforms are checked in the order Amazon, Facebook, Twitter,
     * Google, Yostar, and each match overwrites the previous one. For example, an account linked
     * to both Facebook and Yostar ends with the Yostar platform and name. Any non-null response
     * sends initResult, with or without these fields.
     */
    public void service_norravia_pgs_link_info_init(String pgs_token, final Map<String, Object> initResult) {
        final String urlPGSLinkInfo = baseUrl + "user/pgs_login";
        params = new HashMap<>();
        params.put("pgs_local_token", pgs_token);
        SdkClient.getInstance().post(urlPGSLinkInfo, params, new SdkHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult pgsLinkInfo) {
                if (pgsLinkInfo == null) return;
                LogUtil.printSuccess(urlPGSLinkInfo, GsonUtils.gsonToString(params), pgsLinkInfo.toString());
                if (pgsLinkInfo.getResult() == 0) {
                    // The platform name fields stay unset unless a linked platform below fills
                    // them.
                    LoginCache mLoginCache = new LoginCache(); // 储存登录成功信息
                    LoginCache loginCache = mLoginCache.getLoginCache(mLoginCache);
                    loginCache.login_uid = pgsLinkInfo.getUid();
                    // A platform counts as linked only when both its id and its user name are
                    // non-empty.
                    if (!TextUtils.isEmpty(pgsLinkInfo.getAmazon_userid()) && !TextUtils.isEmpty(pgsLinkInfo.getAmazon_username())) {
                        loginCache.login_amazon = pgsLinkInfo.getAmazon_username();
                        loginCache.login_platfrom = 10;
                        loginCache.loginSave();
                        // Each matching platform writes the same server token as the quick-login
                        // token and saves the cache again, so the final saved state belongs to the
                        // last match.
                        NorraViaUtils.getInstance().getSp().put("login_token", pgsLinkInfo.getToken());
                        initResult.put("ISCACHE", 1);
                        initResult.put("LOGIN_UID", loginCache.login_uid);
                        initResult.put("LOGIN_PLATFORM", loginCache.login_platfrom);
                        initResult.put("LOGIN_NAME", loginCache.login_amazon);
                    }
                    if (!TextUtils.isEmpty(pgsLinkInfo.getFacebook_uid()) && !TextUtils.isEmpty(pgsLinkInfo.getFacebook_username())) {
                        loginCache.login_facebook = pgsLinkInfo.getFacebook_username();
                        loginCache.login_platfrom = Platform.FACEBOOK.getIndex();
                        NorraViaUtils.getInstance().getSp().put("login_token", pgsLinkInfo.getToken());
                        loginCache.loginSave();
                        initResult.put("ISCACHE", 1);
                        initResult.put("LOGIN_UID", loginCache.login_uid);
                        initResult.put("LOGIN_PLATFORM", loginCache.login_platfrom);
                        initResult.put("LOGIN_NAME", loginCache.login_facebook);
                    }
                    if (!TextUtils.isEmpty(pgsLinkInfo.getTwitter_id()) && !TextUtils.isEmpty(pgsLinkInfo.getTwitter_username())) {
                        loginCache.login_twitter = pgsLinkInfo.getTwitter_username();
                        loginCache.login_platfrom = Platform.TWITTER.getIndex();
                        NorraViaUtils.getInstance().getSp().put("login_token", pgsLinkInfo.getToken());
                        loginCache.loginSave();
                        initResult.put("ISCACHE", 1);
                        initResult.put("LOGIN_UID", loginCache.login_uid);
                        initResult.put("LOGIN_PLATFORM", loginCache.login_platfrom);
                        initResult.put("LOGIN_NAME", loginCache.login_twitter);
                    }
                    if (!TextUtils.isEmpty(pgsLinkInfo.getGoogle_id()) && !TextUtils.isEmpty(pgsLinkInfo.getGoogle_username())) {
                        loginCache.login_google = pgsLinkInfo.getGoogle_username();
                        loginCache.login_platfrom = Platform.GOOGLE.getIndex();
                        NorraViaUtils.getInstance().getSp().put("login_token", pgsLinkInfo.getToken());
                        loginCache.loginSave();
                        initResult.put("ISCACHE", 1);
                        initResult.put("LOGIN_UID", loginCache.login_uid);
                        initResult.put("LOGIN_PLATFORM", loginCache.login_platfrom);
                        initResult.put("LOGIN_NAME", loginCache.login_google);
                    }
                    if (!TextUtils.isEmpty(pgsLinkInfo.getYostar_uid()) && !TextUtils.isEmpty(pgsLinkInfo.getYostar_username())) {
                        loginCache.login_yostar = pgsLinkInfo.getYostar_username();
                        loginCache.login_platfrom = Platform.YOSTAR.getIndex();
                        NorraViaUtils.getInstance().getSp().put("login_token", pgsLinkInfo.getToken());
                        loginCache.loginSave();
                        initResult.put("ISCACHE", 1);
                        initResult.put("LOGIN_UID", loginCache.login_uid);
                        initResult.put("LOGIN_PLATFORM", loginCache.login_platfrom);
                        initResult.put("LOGIN_NAME", loginCache.login_yostar);
                    }
                }
                // Sent outside the result check, so a non-zero result still delivers the success
                // map prepared by service_init_norravia, just without the cache fields.
                ToUnityResult.getInstance().setCallbackInfo(initResult);
            }

            @Override
            public void onFailed(SdkException exception) {
                // A transport failure here does not change the init outcome. The already-prepared
                // success map is sent as it is.
                LogUtil.e(exception.toString());
                ToUnityResult.getInstance().setCallbackInfo(initResult);
            }
        });
    }

    //登录成功默认使用google_play_games账号
    public void service_norravia_pgs_link_info(final String pgsToken, final String pgsID, final String pgsName, final LoginResult loginResult,
                                              final String uid, final int action, final int platfrom, final Map<String, Object> loginResultMap) {
        // Same endpoint as the init lookup, but used after user/login succeeds to check that the
        // cached Play Games identity belongs to the account that just logged in.
        final String urlPGSLinkInfo = baseUrl + "user/pgs_login";
        params = new HashMap<>();
        params.put("pgs_local_token", pgsToken);
        SdkClient.getInstance().post(urlPGSLinkInfo, params, new SdkHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult pgsLinkInfo) {
                if (pgsLinkInfo == null) return;
                // The log line prints the login response, not this lookup's response.
                LogUtil.printSuccess(urlPGSLinkInfo, GsonUtils.gsonToString(params), loginResult.toString());
                // Result 0 with the same uid means the Play Games identity already belongs to this
                // account. Login completes, and the Play Games name and id come from this
                // response.
                if (pgsLinkInfo.getResult() == 0 && TextUtils.equals(uid, pgsLinkInfo.getUid())) {
                    goLoginSuccess(uid, action, platfrom, loginResultMap, loginResult);
                    loginResultMap.put("GOOGLE_PLAY_GAME_NAME", pgsLinkInfo.getPgs_username());
                    loginResultMap.put("GOOGLE_PLAY_GAME_ID", pgsLinkInfo.getPgs_userid());
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                } else if (pgsLinkInfo.getResult() == 0 && !TextUtils.equals(uid, pgsLinkInfo.getUid()) || pgsLinkInfo.getResult() == 1) {
                    // The link uses the access token returned by user/login, not the login token.
                    LinkHttpClient.getInstance().service_pgs_link(loginResult.getAccessToken(), pgsToken, new PGSBindCallBack() {
                        @Override
                        public void onSuccess() {
                            goLoginSuccess(uid, action, platfrom, loginResultMap, loginResult);
                            loginResultMap.put("GOOGLE_PLAY_GAME_ID", pgsID);
                            loginResultMap.put("GOOGLE_PLAY_GAME_NAME", pgsName);
                            // goLoginSuccess has just set R_CODE to 0. This overwrites it, so a
                            // login that also linked Play Games reports 100206 and carries the
                            // locally cached Play Games id and name.
                            loginResultMap.put("R_CODE", 100206);
                            ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                        }

                        @Override
                        public void onFailure(int code) {
                            // Codes 100201 to 100203 register a force-link handler with
                            // NorraViaUtils. The login result is still sent at once with that
                            // code, and the relink runs only when something later calls onLink.
                            if (code == 100201 || code == 100202 || code == 100203) {
                                // A one-element array lets the anonymous class flip the flag while
                                // the captured variable stays final. Repeated onLink calls after
                                // the first return without starting another relink.
                                final boolean[] isFirst = {true};
                                NorraViaConnect.SDKForceLinkGooglePlayGames sdkForceLinkGooglePlayGames = new NorraViaConnect.SDKForceLinkGooglePlayGames() {
                                    @Override
                                    public void onLink() {
                                        LogUtil.i("SDKForceLinkGooglePlayGames- platform:" + platfrom + " isFirst:" + isFirst[0]);
                                        if (!isFirst[0]) return;
                                        isFirst[0] = false;
                                        // Relinks the cached Play Games token to the current
                                        // account. Its result is a second callback on the same map
                                        // that was already sent with the 100201 to 100203 code.
                                        LinkHttpClient.getInstance().service_pgs_relink(pgsToken, new PGSBindCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                goLoginSuccess(uid, action, platfrom, loginResultMap, loginResult);
                                                loginResultMap.put("GOOGLE_PLAY_GAME_ID", pgsID);
                                                loginResultMap.put("GOOGLE_PLAY_GAME_NAME", pgsName);
                                                loginResultMap.put("R_CODE", 100206);
                                                ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                                            }

                                            @Override
                                            public void onFailure(int code) {
                                                // A failed relink reports its own code.
                                                // goLoginSuccess is not run here, so nothing is
                                                // cached on this path.
                                                loginResultMap.put("R_CODE", code);
                                                ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                                            }
                                        });
                                    }
                                };

                                NorraViaUtils.getInstance().setSDKForceLinkGooglePlayGames(sdkForceLinkGooglePlayGames);
                            }
                            // 100204 still completes the login locally, but the next line replaces
                            // the 0 that goLoginSuccess set, so Unity receives 100204.
                            if (code == 100204) {
                                goLoginSuccess(uid, action, platfrom, loginResultMap, loginResult);
                            }
                            loginResultMap.put("R_CODE", code);
                            ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                        }
                    });
                } else if (pgsLinkInfo.getResult() == 2) {
                    goLoginSuccess(uid, action, platfrom, loginResultMap, loginResult);
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                // A transport failure reports 100404. goLoginSuccess is not run, though
                // service_norravia_login has already saved the login token and uid.
                loginResultMap.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
            }
        });
    }

    /**
     * Outcome of the Play Games link and relink calls made through LinkHttpClient. onFailure
     * carries the numeric code that is passed on as R_CODE.
     */
    public interface PGSBindCallBack {
        void onSuccess();

        void onFailure(int code);
    }

    public void service_norravia_login(final int platfrom, final String uid, String token) {
        // Any action other than 10004 is treated as a plain login. 999999 is only a value that
        // matches none of the link checks, so the login map is used and the login platform is
        // updated.
        service_norravia_login(platfrom, uid, token, 999999);
    }

    /**
     * Removes both the quick-login pair and the device pair. Each key is first written empty and
     * then removed. It is used when the account being deleted is the device's own account. Other
     * accounts lose only the login pair.
     */
    private void rmUser() {
        LogUtil.e("删除账号信息");
        NorraViaUtils.getInstance().getSp().put("login_token", "");
        NorraViaUtils.getInstance().getSp().put("login_uid", "");
        NorraViaUtils.getInstance().getSp().put("device_token", "");
        NorraViaUtils.getInstance().getSp().put("device_uid", "");
        NorraViaUtils.getInstance().getSp().remove("login_token");
        NorraViaUtils.getInstance().getSp().remove("login_uid");
        NorraViaUtils.getInstance().getSp().remove("device_token");
        NorraViaUtils.getInstance().getSp().remove("device_uid");
    }

    /**
     * Every login flow in this class ends here. It saves the token and uid, posts user/login with
     * any captcha proof, and turns the numeric result into R_CODE on a login or link map. On
     * result 0 the success work runs through goLoginSuccess, either directly or after the Play
     * Games check, as the comment in onSuccess explains. Result 5 may also purge local caches when
     * the deletion deadline has passed.
     */
    public void service_norravia_login(final int platfrom, final String uid, String token, final int action) {
        LogUtil.e("service_norravia_login : - - - - - uid:" + uid);
        // The FCM token is fetched on the side and only passed to analytics. Its outcome does not
        // affect the login. Any Throwable from Firebase setup is caught so the login request is
        // still sent.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        LogUtil.e("Fetching FCM registration token failed: " + task.getException());
                        return;
                    }
                    String fcmToken = task.getResult();
                    NorraViaAnalyticsPlugin.getInstance().pushToken(fcmToken);
                }
            });
        } catch (Throwable throwable) {
            LogUtil.e("");
        }
        // The credentials are saved before the server confirms them. Result 1 undoes this with
        // clearLogin.
        NorraViaUtils.getInstance().getSp().put("login_token", token);
        NorraViaUtils.getInstance().getSp().put("login_uid", uid);
        NorraVia.getInstance().setAiriUid(uid);
        final String loginUrl = baseUrl + "user/login";
        // 10004: link action
        Map<String, Object> loginResultMap = action == 10004 ? ToUnityResult.getInstance().linkResult() : ToUnityResult.getInstance().loginResult(platfrom);

        params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("deviceId", NorraVia.getInstance().getDeviceId(NorraVia.instance));
        params.put("platform", "android");
        params.put("storeId", NorraViaUtils.getInstance().getPay_storeId());

        // With no captcha entity held, all five captcha fields are sent as empty strings, so the
        // request always carries the same keys.
        String captchaId = "";
        String lotNumber = "";
        String passToken = "";
        String genTime = "";
        String captchaOutput = "";
        GTCaptchaEntity gtCaptchaEntity = NorraViaUtils.getInstance().getGTCaptchaEntity();
        if (null != gtCaptchaEntity) {
            captchaId = gtCaptchaEntity.getCaptcha_id();
            lotNumber = gtCaptchaEntity.getLot_number();
            passToken = gtCaptchaEntity.getPass_token();
            genTime = gtCaptchaEntity.getGen_time();
            captchaOutput = gtCaptchaEntity.getCaptcha_output();
        }
        params.put("captcha_id", captchaId);
        params.put("lot_number", lotNumber);
        params.put("pass_token", passToken);
        params.put("gen_time", genTime);
        params.put("captcha_output", captchaOutput);

        // A final copy of the lot number for the callback, which reports captcha success or
        // failure with it.
        String finalLot_number = lotNumber;
        SdkClient.getInstance().post(loginUrl, params, new SdkHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // A null parsed response is treated like a network failure, 100404.
                if (null == loginResult) {
                    loginResultMap.put("R_CODE", 100404);
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                    return;
                }
                LogUtil.printSuccess(loginUrl, GsonUtils.gsonToString(params), loginResult.toString());
                if (loginResult.getResult() == 0) {
                    // These values are cached by the Play Games exchange during init, or emptied
                    // when that step fails or is skipped.
                    String pgs_token = SPUtils.getInstance().getString("pgs_token");
                    String pgs_id = SPUtils.getInstance().getString("pgs_id");
                    String pgs_display_name = SPUtils.getInstance().getString("pgs_display_name");
                    loginResultMap.put("ACCESS_TOKEN", loginResult.getAccessToken());//登录成功获取access_token
                    loginResultMap.put("KR_KMC_STATUS", loginResult.getKr_kmc_status());
                    // The server's boolean is sent as 1 or 0.
                    loginResultMap.put("SHOW_MIGRATE_PAGE", loginResult.isShow_migrate_page() ? 1 : 0);
                    // Exactly one of two paths sends the login result. With no stored Play Games
                    // token it is sent here with the names the server returned. Otherwise
                    // service_norravia_pgs_link_info sends it after the extra pgs_login round trip.
                    if (TextUtils.isEmpty(pgs_token)) {
                        goLoginSuccess(uid, action, platfrom, loginResultMap, loginResult);
                        loginResultMap.put("GOOGLE_PLAY_GAME_NAME", loginResult.getPgs_username());
                        loginResultMap.put("GOOGLE_PLAY_GAME_ID", loginResult.getPgs_userid());
                        ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                    } else {
                        service_norravia_pgs_link_info(pgs_token, pgs_id, pgs_display_name, loginResult, uid, action, platfrom, loginResultMap);
                    }
                    // Captcha success is reported only when a captcha entity was used for this
                    // login. The GEETEST_ID setting is passed as a string, so a missing one
                    // becomes "null".
                    if (null != NorraViaUtils.getInstance().getGTCaptchaEntity()) {
                        NorraViaAnalyticsPlugin.getInstance().GTCaptcha(String.valueOf(0),
                                AiriErrorUtils.getInstance().getErrorInfo(0),
                                String.valueOf(NorraViaUtils.getInstance().getInitParams().get("GEETEST_ID")), finalLot_number);
                    }
                } else if (loginResult.getResult() == 1) {
                    // Each failure result maps to one of two codes depending on whether this is a
                    // link. For example, result 1 gives 100113 for a link and 100110 for a login.
                    if (action == 10004) {
                        loginResultMap.put("R_CODE", 100113);
                    } else {
                        loginResultMap.put("R_CODE", 100110);
                    }
                    // Result 1 clears the login data saved before the request, so an invalid token
                    // is not reused for quick login.
                    NorraViaUtils.getInstance().getSp().clearLogin();
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                } else if (loginResult.getResult() == 2) {
                    if (action == 10004) {
                        loginResultMap.put("R_CODE", 100114);
                    } else {
                        loginResultMap.put("R_CODE", 100120);
                    }
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                } else if (loginResult.getResult() == 3) {
                    if (action == 10004) {
                        loginResultMap.put("R_CODE", 100115);
                    } else {
                        loginResultMap.put("R_CODE", 100100);
                    }
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                } else if (loginResult.getResult() == 4) {
                    if (action == 10004) {
                        loginResultMap.put("R_CODE", 100116);
                    } else {
                        loginResultMap.put("R_CODE", 100130);
                    }
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                } else if (loginResult.getResult() == 5) {
                    // Result 5 means the account is waiting to be deleted. Unity gets 100233 with
                    // the server's deadline and cooling-off days, unless the deadline check below
                    // changes the code.
                    loginResultMap.put("R_CODE", 100233);
                    loginResultMap.put("R_DELETETIME", loginResult.getReborn_before_ms());
                    loginResultMap.put("R_COOL_WAIT_DAY", loginResult.getUser_destroy_wait_days());

                    //执行账号完全删除
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date1 = new Date();
                    date1.setTime(Long.parseLong(loginResult.getReborn_before_ms()));
                    Timestamp rebornTime = Timestamp.valueOf(dateFormat1.format(date1));

                    Date date2 = new Date();
                    date2.setTime(loginResult.getCurrent_timestamp_ms());
                    Timestamp currentTime = Timestamp.valueOf(dateFormat1.format(date2));

                    // Once the deadline is strictly earlier than the server's current time, the
                    // code becomes 100228. The local quick-login data for this uid is removed,
                    // along with the device pair when it is the device account.
                    if (rebornTime.before(currentTime)) {//小于
                        LogUtil.e("到了最后删除期，此账号完全删除，不可找回。");
                        loginResultMap.put("R_CODE", 100228);
                        if (uid.equals(NorraViaUtils.getInstance().getSp().getSharedPreference("device_uid", ""))) {
                            rmUser();
                        } else {
                            LogUtil.e("删除快速登陆缓存");
                            NorraViaUtils.getInstance().getSp().remove("login_token");
                            NorraViaUtils.getInstance().getSp().remove("login_uid");
                        }
                    }
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                } else if (loginResult.getResult() == 6) {
                    loginResultMap.put("R_CODE", 100234);
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                } else if (loginResult.getResult() == 7) {
                    // Result 7 reports a failed captcha to analytics with code 100311 and the same
                    // lot number, then returns 100311.
                    NorraViaAnalyticsPlugin.getInstance().GTCaptcha(String.valueOf(100311),
                            AiriErrorUtils.getInstance().getErrorInfo(100311),
                            String.valueOf(NorraViaUtils.getInstance().getInitParams().get("GEETEST_ID")), finalLot_number);
                    loginResultMap.put("R_CODE", 100311);
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                } else {
                    // Any unrecognised result is sent as -1 and also reported to app/client_info
                    // with the raw value.
                    loginResultMap.put("R_CODE", -1);
                    HttpClient.getInstance().client_info_submit(true, "user/login error code:" + loginResult.getResult());
                    ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                loginResultMap.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(loginResultMap);
            }
        });
    }

    /**
     * Shared success step for login and link. It registers the FCM token with the push service,
     * saves the login cache, fires retention events once each, uploads the app language, and fills
     * the result map. It only fills the map; each caller sends it. Callers that add fields after
     * it, such as the Play Games names or 100206, must do so after this returns.
     */
    private void goLoginSuccess(String uid, int action, int platfrom, Map<String, Object> loginResultMap, LoginResult loginResult) {
        // Uses the new access token. Nothing is registered when either the token or the FCM token
        // is empty.
        pushCommit(loginResult.getAccessToken());
        LoginCache mLoginCache = new LoginCache(); // 储存登录成功信息
        mLoginCache.login_facebook = loginResult.getFacebook_username();
        mLoginCache.login_google = loginResult.getGoogle_username();
        // The cached platform comes from getSuccessPlatfrom, which the create or verify call set
        // before logging in, not from the platfrom argument.
        mLoginCache.login_platfrom = NorraViaUtils.getInstance().getSuccessPlatfrom();
        mLoginCache.login_twitter = loginResult.getTwitter_username();
        mLoginCache.login_uid = uid;
        mLoginCache.login_yostar = loginResult.getYostar_username();
        mLoginCache.login_amazon = loginResult.getAmazon_username();
        mLoginCache.loginSave();
        NorraVia.getInstance().setAiriUid(uid);
        // 留存
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        String curdate = sf.format(System.currentTimeMillis());
        boolean upload_2D = (boolean) NorraViaUtils.getInstance().getSp().getSharedPreference("upload_2D", true);
        boolean upload_7D = (boolean) NorraViaUtils.getInstance().getSp().getSharedPreference("upload_7D", true);
        // getDayTime is given the stored first date with offsets 1 and 7. Its results are compared
        // with today's string below.
        String date2D = NorraViaUtils.getInstance().getDayTime((String) NorraViaUtils.getInstance().getSp().getSharedPreference("retention", ""), 1);
        String date7D = NorraViaUtils.getInstance().getDayTime((String) NorraViaUtils.getInstance().getSp().getSharedPreference("retention", ""), 7);
        LogUtil.e(date2D + " ... " + date7D);
        if (TextUtils.isEmpty((String) NorraViaUtils.getInstance().getSp().getSharedPreference("retention", ""))) {
            NorraViaUtils.getInstance().getSp().put("retention", curdate);
        } else {
            // A retention event fires only when today matches its target and its flag, true by
            // default, is still set. The flag is then stored false, so each event fires at most
            // once per install.
            if (curdate.equals(date2D)) {
                if (upload_2D) {
                    NorraViaAnalyticsPlugin.getInstance().retention_2d();
                    NorraViaUtils.getInstance().getSp().put("upload_2D", false);
                } else {
                    LogUtil.e("此设备次日留存已经匹配.");
                }
            }
            if (curdate.equals(date7D)) {
                if (upload_7D) {
                    NorraViaAnalyticsPlugin.getInstance().retention_7d();
                    NorraViaUtils.getInstance().getSp().put("upload_7D", false);
                } else {
                    LogUtil.e("此设备七日留存已经匹配.");
                }
            }
        }
        // The app language is uploaded as a sys_language user event after every successful login
        // or link.
        Map<String, Object> langMap = new HashMap<>();
        langMap.put("language_code", DeviceUtils.getAppLanguage());
        String value_langMap = NorraViaUtils.getInstance().getGs().toJson(langMap);
        NorraVia.getInstance().SDKUserEventUpload("sys_language", value_langMap);
        NorraViaUtils.getInstance().setLoginResult(loginResult);
        // For a plain login, the login platform changes to the one just used and the map gets
        // every linked account name. For a link, the login platform is left as it was.
        if (action != 10004) {
            NorraViaUtils.getInstance().setLoginPlatfrom(platfrom);
            NorraViaUtils.getInstance().setLoginSuccessPlatfrom(platfrom);
            loginResultMap.put("R_CODE", 0);
            loginResultMap.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(0));
            loginResultMap.put("SDK_NAME", loginResult.getYostar_username());
            loginResultMap.put("FACEBOOK_NAME", loginResult.getFacebook_username());
            loginResultMap.put("TWITTER_NAME", loginResult.getTwitter_username());
            loginResultMap.put("GOOGLE_EMAIL", loginResult.getGoogle_username());
            loginResultMap.put("MIGRATIONCODE", loginResult.getTranscode());
            loginResultMap.put("AMAZON_NAME", loginResult.getAmazon_username());
            // The server's channel id is converted through Channel.getIndex before it is sent.
            loginResultMap.put("CHANNEL_ID", Channel.getIndex(loginResult.getChannelId()));
        } else {
            loginResultMap.put("R_CODE", 0);
            // For a link, SOCAIL_NAME is chosen by the login platform held from the earlier login,
            // since this branch does not change it.
            if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.FACEBOOK.getIndex()) {
                loginResultMap.put("SOCAIL_NAME", loginResult.getFacebook_username());
            }
            if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.TWITTER.getIndex()) {
                loginResultMap.put("SOCAIL_NAME", loginResult.getTwitter_username());
            }
            if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.YOSTAR.getIndex()) {
                loginResultMap.put("SOCAIL_NAME", loginResult.getYostar_username());
            }
            if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.GOOGLE.getIndex()) {
                loginResultMap.put("SOCAIL_NAME", loginResult.getGoogle_username());
            }
        }
        // The linked names are remembered under SHARED_DEVICE keys only when the current login
        // platform is the device login. The Yostar name below is stored for every platform.
        if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.DEVICE.getIndex()) {
            NorraViaUtils.getInstance().getSp().put("SHARED_DEVICE_TWITTER_NAME", loginResult.getTwitter_username());
            NorraViaUtils.getInstance().getSp().put("SHARED_DEVICE_FACEBOOK_NAME", loginResult.getFacebook_username());
            NorraViaUtils.getInstance().getSp().put("SHARED_DEVICE_AMAZON_NAME", loginResult.getAmazon_username());
        }
        NorraViaUtils.getInstance().getSp().put("SHARED_DEVICE_YOSTAR_NAME", loginResult.getYostar_username());

        // Samsung stores get a pending-order check after each successful login.
        if (NorraViaUtils.getInstance().getPay_storeId().contains("samsung")) {
            PayPlugin.getInstance().samsungCheckOrder();
        }
    }

    /**
     * Creates or recovers the guest account for this device at user/create, sending channelId only
     * when a store id is set. On result 0 it saves the device token and uid, marks the device
     * platform as successful and logs in with them, and that login sends the result. Result 1
     * reports 100100. Other results are only reported to app/client_info, with isCreatLogin false.
     */
    public void service_device_create() {
        Map<String, Object> map_loginResult = ToUnityResult.getInstance().loginResult(Platform.DEVICE.getIndex());

        params = new HashMap<>();
        params.put("deviceId", deviceId);
        String storeId = NorraViaUtils.getInstance().getPay_storeId();
        if (!TextUtils.isEmpty(storeId)) {
            params.put("channelId", storeId);
        }

        final String deviceCreateUrl = baseUrl + "user/create";
        LogUtil.e("deviceCreateUrl:" + deviceCreateUrl + ",deviceId:" + deviceId);
        SdkClient.getInstance().post(deviceCreateUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onSuccess(DeviceCrateEntity loginBean) {
                if (null == loginBean) {
                    map_loginResult.put("R_CODE", 100404);
                    map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                } else {
                    LogUtil.printSuccess(deviceCreateUrl, GsonUtils.gsonToString(params), loginBean.toString());
                    if (loginBean.getResult() == 0) {
                        NorraViaUtils.getInstance().getSp().put("device_token", loginBean.getToken());
                        NorraViaUtils.getInstance().getSp().put("device_uid", loginBean.getUid());
                        NorraViaUtils.getInstance().getSp().put("isNew", loginBean.getIsNew());
                        NorraVia.getInstance().setAiriUid(loginBean.getUid());
                        NorraViaUtils.getInstance().setLoginSuccessPlatfrom(Platform.DEVICE.getIndex());
                        // A new account fires the login analytics event before the follow-up login
                        // request.
                        if (loginBean.getIsNew() == 1) {
                            NorraViaAnalyticsPlugin.getInstance().enventLogIn();
                        }
                        // Logs in through the three-argument overload, so the result goes to the
                        // device login map that service_norravia_login builds.
                        service_norravia_login(Platform.DEVICE.getIndex(), loginBean.getUid(), loginBean.getToken());
                    } else if (loginBean.getResult() == 1) {
                        map_loginResult.put("R_CODE", 100100);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100100));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else {
                        HttpClient.getInstance().client_info_submit(false, "user/create error code:" + loginBean.getResult());
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map_loginResult.put("R_CODE", 100404);
                map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
            }
        });
    }

    //sdk先取isCreateNew的值。 true就传1 为false就传0
    public void service_device_twitter_create_login(String twitter_id, String twitter_username,
                                                    String twitter_authToken, String twitter_authScrent) {
        // The stored isCreateNew flag must be a Boolean, because the cast depends on it. An absent
        // flag defaults to false and is sent as 0.
        int first_time = (boolean) NorraViaUtils.getInstance().getSp().getSharedPreference("isCreateNew", false) ? 1 : 0;
        Map<String, Object> map_loginResult = ToUnityResult.getInstance().loginResult(Platform.TWITTER.getIndex());
        params = new HashMap<>();

        params.put("twitter_id", twitter_id);
        params.put("twitter_username", twitter_username);
        params.put("twitter_authToken", twitter_authToken);
        params.put("twitter_authSecret", twitter_authScrent);

        params.put("deviceId", deviceId);
        params.put("createNew", first_time);
        String storeId = NorraViaUtils.getInstance().getPay_storeId();
        if (!TextUtils.isEmpty(storeId)) {
            params.put("channelId", storeId);
        }

        final String twCreateUrl = baseUrl + "user/twitter_createlogin";
        SdkClient.getInstance().post(twCreateUrl, params, new SdkHttpCallback<CreateLoginParams>() {
            @Override
            public void onSuccess(CreateLoginParams createLoginParams) {
                if (null == createLoginParams) {
                    map_loginResult.put("R_CODE", 100404);
                    map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                } else {
                    LogUtil.printSuccess(twCreateUrl, GsonUtils.gsonToString(params), createLoginParams.toString());
                    // On result 0, a new account sets the SDK uid before its analytics event, then
                    // the Twitter platform is marked successful and the login call sends the
                    // result.
                    if (createLoginParams.getResult() == 0) {
                        NorraViaUtils.getInstance().getSp().put("isNew", createLoginParams.getIsNew());
                        if (createLoginParams.getIsNew() == 1) {
                            NorraVia.getInstance().setAiriUid(createLoginParams.getUid());
                            NorraViaAnalyticsPlugin.getInstance().enventLogIn();
                        }
                        NorraViaUtils.getInstance().setLoginSuccessPlatfrom(Platform.TWITTER.getIndex());
                        service_norravia_login(Platform.TWITTER.getIndex(), createLoginParams.getUid(), createLoginParams.getToken());
                    } else if (createLoginParams.getResult() == 1) {
                        map_loginResult.put("R_CODE", 100111);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100111));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (createLoginParams.getResult() == 2) {
                        map_loginResult.put("R_CODE", 100190);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100190));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (createLoginParams.getResult() == 3) {
                        map_loginResult.put("R_CODE", 100180);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100180));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (createLoginParams.getResult() == 24) {
                        map_loginResult.put("R_CODE", 100217);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100217));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (createLoginParams.getResult() == 25) {
                        map_loginResult.put("R_CODE", 100218);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100218));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (createLoginParams.getResult() == 1000) {
                        map_loginResult.put("R_CODE", 100112);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100112));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else {
                        map_loginResult.put("R_CODE", -1);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                        HttpClient.getInstance().client_info_submit(false, "user/twitter_createlogin error code:" + createLoginParams.getResult());
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map_loginResult.put("R_CODE", 100404);
                map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
            }
        });
    }

    /**
     * Creates or logs into the account tied to a Facebook uid and token, sending the device id,
     * the createNew flag and an optional channel. It follows the same path as the Twitter version,
     * but has no 24 or 25 result codes.
     */
    public void service_divce_facebook_create_login(String facebook_uid, final String facebook_token) {
        int first_time = (boolean) NorraViaUtils.getInstance().getSp().getSharedPreference("isCreateNew", false) ? 1 : 0;
        Map<String, Object> map_loginResult = ToUnityResult.getInstance().loginResult(Platform.FACEBOOK.getIndex());
        params = new HashMap<>();
        params.put("facebook_uid", facebook_uid);
        params.put("facebook_token", facebook_token);
        params.put("deviceId", deviceId);
        params.put("createNew", first_time);
        String storeId = NorraViaUtils.getInstance().getPay_storeId();
        if (!TextUtils.isEmpty(storeId)) {
            params.put("channelId", storeId);
        }

        final String fbCreateUrl = baseUrl + "user/facebook_createlogin";
        SdkClient.getInstance().post(fbCreateUrl, params, new SdkHttpCallback<CreateLoginParams>() {
            @Override
            public void onSuccess(CreateLoginParams facebookCreateLogin) {
                if (null == facebookCreateLogin) {
                    map_loginResult.put("R_CODE", 100404);
                    map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                } else {
                    LogUtil.printSuccess(fbCreateUrl, GsonUtils.gsonToString(params), facebookCreateLogin.toString());
                    if (facebookCreateLogin.getResult() == 0) {
                        NorraViaUtils.getInstance().getSp().put("isNew", facebookCreateLogin.getIsNew());
                        NorraViaUtils.getInstance().setLoginSuccessPlatfrom(Platform.FACEBOOK.getIndex());
                        // Here the login request is sent before the new-account uid and analytics
                        // event are set, the reverse of the Twitter order.
                        service_norravia_login(Platform.FACEBOOK.getIndex(), facebookCreateLogin.getUid(), facebookCreateLogin.getToken());
                        if (facebookCreateLogin.getIsNew() == 1) {
                            NorraVia.getInstance().setAiriUid(facebookCreateLogin.getUid());
                            NorraViaAnalyticsPlugin.getInstance().enventLogIn();
                        }
                    } else if (facebookCreateLogin.getResult() == 1) {
                        map_loginResult.put("R_CODE", 100111);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100111));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (facebookCreateLogin.getResult() == 2) {
                        map_loginResult.put("R_CODE", 100190);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100190));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (facebookCreateLogin.getResult() == 3) {
                        map_loginResult.put("R_CODE", 100180);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100180));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (facebookCreateLogin.getResult() == 1000) {
                        map_loginResult.put("R_CODE", 100112);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100112));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else {
                        map_loginResult.put("R_CODE", -1);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                        HttpClient.getInstance().client_info_submit(false, "user/facebook_createlogin error code:" + facebookCreateLogin.getResult());
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map_loginResult.put("R_CODE", 100404);
                map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
            }
        });
    }

    /**
     * Asks for a migration code for the logged-in account, using the current access token. On
     * result 0 Unity gets MIGRATIONCODE and the SDK's current uid. Result 1000 gives 100140, and
     * anything else gives -1 plus a report.
     */
    public void service_transcode_request() {
        Map<String, Object> transcodeRequestRsult = ToUnityResult.getInstance().transcodeResult();
        params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());

        final String transCodeUrl = baseUrl + "user/transcode_request";
        SdkClient.getInstance().post(transCodeUrl, params, new SdkHttpCallback<TanscodeRequestParams>() {
            @Override
            public void onSuccess(TanscodeRequestParams transcodeR) {
                if (null == transcodeR) {
                    transcodeRequestRsult.put("R_CODE", 100404);
                    transcodeRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(transcodeRequestRsult);
                } else {
                    LogUtil.printSuccess(transCodeUrl, GsonUtils.gsonToString(params), transcodeR.toString());
                    if (transcodeR.getResult() == 0) {
                        transcodeRequestRsult.put("R_CODE", 0);
                        transcodeRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(0));
                        transcodeRequestRsult.put("MIGRATIONCODE", transcodeR.getTranscode());
                        transcodeRequestRsult.put("UID", NorraVia.getInstance().getAiriUid());
                        ToUnityResult.getInstance().setCallbackInfo(transcodeRequestRsult);
                    } else if (transcodeR.getResult() == 1000) {
                        transcodeRequestRsult.put("R_CODE", 100140);
                        transcodeRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100140));
                        ToUnityResult.getInstance().setCallbackInfo(transcodeRequestRsult);
                    } else {
                        transcodeRequestRsult.put("R_CODE", -1);
                        transcodeRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(transcodeRequestRsult);
                        HttpClient.getInstance().client_info_submit(true, "user/transcode_request error code:" + transcodeR.getResult());
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                transcodeRequestRsult.put("R_CODE", 100404);
                transcodeRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(transcodeRequestRsult);
            }
        });
    }

    /**
     * Verifies a migration uid and code at user/transcode_verify. On result 0 it logs in with the
     * returned uid and token under the transcode platform. Result 1 gives 100150 and others give
     * -1. This method makes no app/client_info report.
     */
    public void service_transcode_login(String trans_uid, String trans_code) {
        Map<String, Object> map_loginResult = ToUnityResult.getInstance().loginResult(Platform.TRANSCODE.getIndex());
        params = new HashMap<>();

        params.put("uid", trans_uid);
        params.put("transcode", trans_code);

        final String transLoginUrl = baseUrl + "user/transcode_verify";
        SdkClient.getInstance().post(transLoginUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onSuccess(DeviceCrateEntity deviceCrateEntity) {
                if (null == deviceCrateEntity) {
                    map_loginResult.put("R_CODE", 100404);
                    map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                } else {
                    LogUtil.printSuccess(transLoginUrl, GsonUtils.gsonToString(params), deviceCrateEntity.toString());
                    if (deviceCrateEntity.getResult() == 0) {
                        NorraViaUtils.getInstance().setLoginSuccessPlatfrom(Platform.TRANSCODE.getIndex());
                        // 此处如果是日本版本，需要立马做快速登陆。
                        if (NorraViaUtils.getInstance().getLoacation().equals("ja")) {
                            NorraViaUtils.getInstance().getSp().put("device_token", deviceCrateEntity.getToken());
                            NorraViaUtils.getInstance().getSp().put("device_uid", deviceCrateEntity.getUid());
                        }
                        service_norravia_login(Platform.TRANSCODE.getIndex(), deviceCrateEntity.getUid(), deviceCrateEntity.getToken());
                    } else if (deviceCrateEntity.getResult() == 1) {
                        map_loginResult.put("R_CODE", 100150);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100150));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else {
                        map_loginResult.put("R_CODE", -1);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map_loginResult.put("R_CODE", 100404);
                map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
            }
        });
    }

    /**
     * Asks the server to send a Yostar verification code to the trimmed email. The auth language
     * is taken from the app language: "ko" becomes "kr", "ja" stays "ja", and any other language,
     * such as "fr", becomes "en".
     */
    public void service_yostar_request(String accountEmail) {
        final Map<String, Object> yostarRequestRsult = ToUnityResult.getInstance().yostarRequestResult();
        params = new HashMap<>();
        params.put("account", accountEmail.trim());
        params.put("platform", "android");
        String lang = "en";
        if (TextUtils.equals(DeviceUtils.getAppLanguage(), "ko")) {
            lang = "kr";
        } else if (TextUtils.equals(DeviceUtils.getAppLanguage(), "ja")) {
            lang = "ja";
        }
        params.put("authlang", lang);

        final String yostarRequestUrl = baseUrl + "account/yostar_auth_request";
        SdkClient.getInstance().post(yostarRequestUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onSuccess(DeviceCrateEntity deviceCrateEntity) {
                if (null == deviceCrateEntity) {
                    yostarRequestRsult.put("R_CODE", 100404);
                    yostarRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(yostarRequestRsult);
                } else {
                    LogUtil.printSuccess(yostarRequestUrl, GsonUtils.gsonToString(params), deviceCrateEntity.toString());
                    // Result 0 only confirms that the code was requested. Results 1, 2, 50003 and
                    // 50004 map to 100234, 100235, 100302 and 100303, and others give -1.
                    if (deviceCrateEntity.getResult() == 0) {
                        yostarRequestRsult.put("R_CODE", 0);
                        yostarRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(0));
                        ToUnityResult.getInstance().setCallbackInfo(yostarRequestRsult);
                    } else if (deviceCrateEntity.getResult() == 1) {
                        yostarRequestRsult.put("R_CODE", 100234);
                        yostarRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100234));
                        ToUnityResult.getInstance().setCallbackInfo(yostarRequestRsult);
                    } else if (deviceCrateEntity.getResult() == 2) {
                        yostarRequestRsult.put("R_CODE", 100235);
                        yostarRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100235));
                        ToUnityResult.getInstance().setCallbackInfo(yostarRequestRsult);
                    } else if (deviceCrateEntity.getResult() == 50003) {
                        yostarRequestRsult.put("R_CODE", 100302);
                        yostarRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100302));
                        ToUnityResult.getInstance().setCallbackInfo(yostarRequestRsult);
                    } else if (deviceCrateEntity.getResult() == 50004) {
                        yostarRequestRsult.put("R_CODE", 100303);
                        yostarRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100303));
                        ToUnityResult.getInstance().setCallbackInfo(yostarRequestRsult);
                    } else {
                        yostarRequestRsult.put("R_CODE", -1);
                        yostarRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(yostarRequestRsult);
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                yostarRequestRsult.put("R_CODE", 100404);
                yostarRequestRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(yostarRequestRsult);
            }
        });
    }

    // action: 10001 login, 10002 link, 10003 unlink
    public void service_yostar_submit(final String accountEmail, String code, final int action) {
        // Any action other than 10001, 10002 or 10003 keeps this plain empty map, so its error
        // paths send a map with only R_CODE and R_MSG.
        Map<String, Object> yostarSubmitRsult = new HashMap<>();
        if (action == 10001) {
            yostarSubmitRsult = ToUnityResult.getInstance().loginResult(Platform.YOSTAR.getIndex());
        }
        if (action == 10002) {
            yostarSubmitRsult = ToUnityResult.getInstance().linkResult();
        }
        if (action == 10003) {
            yostarSubmitRsult = ToUnityResult.getInstance().unlinkResult();
        }
        params = new HashMap<>();
        params.put("account", accountEmail.trim());
        params.put("code", code);

        final String yostarUrl = baseUrl + "account/yostar_auth_submit";
        // yostarSubmitRsult is reassigned above, so the callback needs this final copy.
        final Map<String, Object> finalYostarSubmitRsult = yostarSubmitRsult;
        SdkClient.getInstance().post(yostarUrl, params, new SdkHttpCallback<YostarParams>() {
            @Override
            public void onSuccess(YostarParams yostarParams) {
                if (null == yostarParams) {
                    finalYostarSubmitRsult.put("R_CODE", 100404);
                    finalYostarSubmitRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(finalYostarSubmitRsult);
                } else {
                    LogUtil.printSuccess(yostarUrl, GsonUtils.gsonToString(params), yostarParams.toString());
                    // On result 0 nothing is sent from here. The login, link or unlink call that
                    // follows produces the callback, and the verified Yostar parameters are stored
                    // first.
                    if (yostarParams.getResult() == 0) {
                        NorraViaUtils.getInstance().setYostarParams(yostarParams);
                        if (action == 10001) {
                            service_yostar_create_login(yostarParams.getYostar_uid(), yostarParams.getYostar_token(), yostarParams.getYostar_account());
                        }
                        if (action == 10002) {
                            NorraViaUtils.getInstance().setLinkPlatfrom(Platform.YOSTAR.getIndex());
                            LinkHttpClient.getInstance().service_yostar_link(yostarParams.getYostar_uid(), yostarParams.getYostar_token(), yostarParams.getYostar_account());
                        }
                        if (action == 10003) {
                            NorraViaUtils.getInstance().setLinkPlatfrom(Platform.YOSTAR.getIndex());
                            UnlinkHttpClient.getInstance().service_yostar_unlink(yostarParams.getYostar_uid(), yostarParams.getYostar_token(), yostarParams.getYostar_account(), false);
                        }
                    } else if (yostarParams.getResult() == 2) {
                        finalYostarSubmitRsult.put("R_CODE", 100235);
                        finalYostarSubmitRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100235));
                        ToUnityResult.getInstance().setCallbackInfo(finalYostarSubmitRsult);
                    } else if (yostarParams.getResult() == 50016) {
                        finalYostarSubmitRsult.put("R_CODE", 100303);
                        finalYostarSubmitRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100303));
                        ToUnityResult.getInstance().setCallbackInfo(finalYostarSubmitRsult);
                    } else if (yostarParams.getResult() == 50009) {
                        finalYostarSubmitRsult.put("R_CODE", 100304);
                        finalYostarSubmitRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100304));
                        ToUnityResult.getInstance().setCallbackInfo(finalYostarSubmitRsult);
                    } else if (yostarParams.getResult() == 50004) {
                        finalYostarSubmitRsult.put("R_CODE", 100305);
                        finalYostarSubmitRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100305));
                        ToUnityResult.getInstance().setCallbackInfo(finalYostarSubmitRsult);
                    } else {
                        finalYostarSubmitRsult.put("R_CODE", -1);
                        finalYostarSubmitRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(finalYostarSubmitRsult);
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                finalYostarSubmitRsult.put("R_CODE", 100404);
                finalYostarSubmitRsult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(finalYostarSubmitRsult);
            }
        });
    }

    public void service_yostar_create_login(String yostar_uid, String yostar_token, String yostar_username) {
        // The device id is read again here rather than taken from the cached field.
        String device_id = NorraVia.getInstance().getDeviceId(NorraVia.instance);
        int first_time = (boolean) NorraViaUtils.getInstance().getSp().getSharedPreference("isCreateNew", false) ? 1 : 0;
        Map<String, Object> map_loginResult = ToUnityResult.getInstance().loginResult(Platform.YOSTAR.getIndex());

        params = new HashMap<>();
        params.put("yostar_uid", yostar_uid);
        params.put("yostar_token", yostar_token);
        params.put("yostar_username", yostar_username);

        params.put("deviceId", device_id);
        params.put("createNew", first_time);
        String storeId = NorraViaUtils.getInstance().getPay_storeId();
        if (!TextUtils.isEmpty(storeId)) {
            params.put("channelId", storeId);
        }

        final String yostarCreateUrl = baseUrl + "user/yostar_createlogin";
        SdkClient.getInstance().post(yostarCreateUrl, params, new SdkHttpCallback<CreateLoginParams>() {
            @Override
            public void onSuccess(CreateLoginParams loginParams) {
                if (null == loginParams) {
                    map_loginResult.put("R_CODE", 100404);
                    map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                } else {
                    LogUtil.printSuccess(yostarCreateUrl, GsonUtils.gsonToString(params), loginParams.toString());
                    // On result 0 the login call is made first, then a new account sets the SDK
                    // uid and fires the analytics event.
                    if (loginParams.getResult() == 0) {
                        NorraViaUtils.getInstance().getSp().put("isNew", loginParams.getIsNew());
                        NorraViaUtils.getInstance().setLoginSuccessPlatfrom(Platform.YOSTAR.getIndex());
                        service_norravia_login(Platform.YOSTAR.getIndex(), loginParams.getUid(), loginParams.getToken());
                        if (loginParams.getIsNew() == 1) {
                            NorraVia.getInstance().setAiriUid(loginParams.getUid());
                            NorraViaAnalyticsPlugin.getInstance().enventLogIn();
                        }
                    } else if (loginParams.getResult() == 1) {
                        map_loginResult.put("R_CODE", 100111);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100111));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (loginParams.getResult() == 2) {
                        map_loginResult.put("R_CODE", 100190);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100190));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (loginParams.getResult() == 3) {
                        map_loginResult.put("R_CODE", 100180);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100180));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else if (loginParams.getResult() == 1000) {
                        map_loginResult.put("R_CODE", 100112);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100112));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                    } else {
                        map_loginResult.put("R_CODE", -1);
                        map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
                        HttpClient.getInstance().client_info_submit(false, "user/yostar_createlogin error code:" + loginParams.getResult());
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map_loginResult.put("R_CODE", 100404);
                map_loginResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_loginResult);
            }
        });
    }

    /**
     * Moves a Facebook identity onto the device account by sending the stored device uid and token
     * with the Facebook credentials. On result 0 it logs in with action 10004, so
     * service_norravia_login fills a link map through the link branch of goLoginSuccess.
     */
    public void service_facebook_re_link(String facebook_uid, String facebook_token) {
        Map<String, Object> map_linkResult = ToUnityResult.getInstance().linkResult();
        params = new HashMap<>();
        params.put("uid", NorraViaUtils.getInstance().getDeviceUid());
        params.put("token", NorraViaUtils.getInstance().getDeviceToken());
        params.put("facebook_uid", facebook_uid);
        params.put("facebook_token", facebook_token);

        final String fbReLinkUrl = baseUrl + "user/facebook_re_link";
        SdkClient.getInstance().post(fbReLinkUrl, params, new SdkHttpCallback<CreateLoginParams>() {
            @Override
            public void onSuccess(CreateLoginParams loginParams) {
                if (null == loginParams) {
                    map_linkResult.put("R_CODE", 100404);
                    map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                } else {
                    LogUtil.printSuccess(fbReLinkUrl, GsonUtils.gsonToString(params), loginParams.toString());
                    if (loginParams.getResult() == 0) {
                        service_norravia_login(Platform.FACEBOOK.getIndex(), loginParams.getUid(), loginParams.getToken(), 10004);
                    } else if (loginParams.getResult() == 1) {
                        map_linkResult.put("R_CODE", 100210);
                        map_linkResult.put("LOGIN_PLATFORM", Platform.FACEBOOK.getIndex());
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100210));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 2) {
                        map_linkResult.put("R_CODE", 100190);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100190));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 3) {
                        map_linkResult.put("R_CODE", 100110);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100110));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 5) {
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

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map_linkResult.put("R_CODE", 100404);
                map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
            }
        });
    }

    /**
     * Moves a Twitter identity onto the device account using the stored device pair. On success it
     * logs in with action 10004, so the result is a link result.
     */
    public void service_twitter_re_link(String twitter_id, String twitter_username, String twitter_authToken, String twitter_authSecret) {
        Map<String, Object> map_linkResult = ToUnityResult.getInstance().linkResult();
        params = new HashMap<>();
        params.put("uid", NorraViaUtils.getInstance().getDeviceUid());
        params.put("token", NorraViaUtils.getInstance().getDeviceToken());
        params.put("twitter_id", twitter_id);
        params.put("twitter_username", twitter_username);
        params.put("twitter_authToken", twitter_authToken);
        params.put("twitter_authSecret", twitter_authSecret);

        final String twReLinkUrl = baseUrl + "user/twitter_re_link";
        SdkClient.getInstance().post(twReLinkUrl, params, new SdkHttpCallback<CreateLoginParams>() {
            @Override
            public void onSuccess(CreateLoginParams loginParams) {
                if (null == loginParams) {
                    map_linkResult.put("R_CODE", 100404);
                    map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                } else {
                    LogUtil.printSuccess(twReLinkUrl, GsonUtils.gsonToString(params), loginParams.toString());
                    if (loginParams.getResult() == 0) {
                        map_linkResult.put("LOGIN_PLATFORM", Platform.TWITTER.getIndex());
                        service_norravia_login(Platform.TWITTER.getIndex(), loginParams.getUid(), loginParams.getToken(), 10004);
                    } else if (loginParams.getResult() == 1) {
                        map_linkResult.put("R_CODE", 100210);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100210));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 2) {
                        map_linkResult.put("R_CODE", 100190);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100190));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 3) {
                        map_linkResult.put("R_CODE", 100110);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100110));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 5) {
                        map_linkResult.put("R_CODE", 100228);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100228));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 24) {
                        map_linkResult.put("R_CODE", 100216);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100216));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else {
                        map_linkResult.put("R_CODE", -1);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map_linkResult.put("R_CODE", 100404);
                map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
            }
        });
    }

    /**
     * Moves a Yostar identity onto the device account using the stored device pair. On success it
     * logs in with action 10004 and uses the same result mapping as the Facebook re-link.
     */
    public void service_yostar_re_link(String yostar_uid, String yostar_token, String yostar_username) {
        Map<String, Object> map_linkResult = ToUnityResult.getInstance().linkResult();
        params = new HashMap<>();
        params.put("uid", NorraViaUtils.getInstance().getDeviceUid());
        params.put("token", NorraViaUtils.getInstance().getDeviceToken());
        params.put("yostar_uid", yostar_uid);
        params.put("yostar_token", yostar_token);
        params.put("yostar_username", yostar_username);

        final String yoReLinkUrl = baseUrl + "user/yostar_re_link";
        SdkClient.getInstance().post(yoReLinkUrl, params, new SdkHttpCallback<CreateLoginParams>() {
            @Override
            public void onSuccess(CreateLoginParams loginParams) {
                if (null == loginParams) {
                    map_linkResult.put("R_CODE", 100404);
                    map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                } else {
                    LogUtil.printSuccess(yoReLinkUrl, GsonUtils.gsonToString(params), loginParams.toString());
                    if (loginParams.getResult() == 0) {
                        service_norravia_login(Platform.YOSTAR.getIndex(), loginParams.getUid(), loginParams.getToken(), 10004);
                    } else if (loginParams.getResult() == 1) {
                        map_linkResult.put("R_CODE", 100210);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100210));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 2) {
                        map_linkResult.put("R_CODE", 100190);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100190));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 3) {
                        map_linkResult.put("R_CODE", 100110);
                        map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100110));
                        ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
                    } else if (loginParams.getResult() == 5) {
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

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map_linkResult.put("R_CODE", 100404);
                map_linkResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map_linkResult);
            }
        });
    }

    /**
     * Sends the birth date string exactly as given, with the current access token. Results 0, 1, 2
     * and 1000 map to 0, 100160, 100170 and 100140. Others give -1 plus a report.
     */
    public void service_birth_set(String birth_day) {
        Map<String, Object> map = ToUnityResult.getInstance().birthRsult();
        params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        params.put("birth", birth_day);

        final String birthUrl = baseUrl + "user/birth_set";
        SdkClient.getInstance().post(birthUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onSuccess(DeviceCrateEntity entity) {
                if (null == entity) {
                    map.put("R_CODE", 100404);
                    map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map);
                } else {
                    LogUtil.printSuccess(birthUrl, GsonUtils.gsonToString(params), entity.toString());
                    if (entity.getResult() == 0) {
                        map.put("R_CODE", 0);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(0));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else if (entity.getResult() == 1) {
                        map.put("R_CODE", 100160);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100160));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else if (entity.getResult() == 2) {
                        map.put("R_CODE", 100170);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100170));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else if (entity.getResult() == 1000) {
                        map.put("R_CODE", 100140);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100140));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else {
                        map.put("R_CODE", -1);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                        HttpClient.getInstance().client_info_submit(true, "user/birth_set error code:" + entity.getResult());
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map.put("R_CODE", 100404);
                map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map);
            }
        });
    }

    /**
     * Requests deletion of the account in the stored login pair, also sending the access token.
     * Unlike the other methods, the response branches only set fields and a single callback at the
     * end sends the map.
     */
    public void service_destroy() {
        // Both values are read from the preference store with an empty default, so an account that
        // never logged in sends empty strings.
        String login_token = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_token", "");
        String login_uid = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", "");
        params = new HashMap<>();
        params.put("uid", login_uid);
        params.put("token", login_token);
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        final String destroyUrl = baseUrl + "user/destroy";
        final Map<String, Object> resultMap = ToUnityResult.getInstance().deleteResult();

        SdkClient.getInstance().post(destroyUrl, params, new SdkHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (null != loginResult) {
                    LogUtil.printSuccess(destroyUrl, GsonUtils.gsonToString(params), loginResult.toString());
                    if (loginResult.getResult() == 0) {
                        resultMap.put("R_CODE", 0);
                        resultMap.put("R_DELETETIME", loginResult.getReborn_before_ms());
                        resultMap.put("HAS_COOL_DAYS", loginResult.isHas_cool_days());
                        resultMap.put("R_COOL_WAIT_DAY", loginResult.getUser_destroy_wait_days());
                        resultMap.put("R_MSG", "delete account success.");

                        // Any has_cool_days value other than 1 is treated as immediate deletion,
                        // and the local login data for this uid is purged. With cooling-off days,
                        // the data stays so the account can still log in during the wait.
                        if (loginResult.isHas_cool_days() != 1) {
                            // The device pair is removed too only when the deleted uid is the
                            // device's own uid. Otherwise only the quick-login pair goes.
                            if (login_uid.equals(NorraViaUtils.getInstance().getSp().getSharedPreference("device_uid", ""))) {
                                rmUser();
                            } else {
                                LogUtil.e("删除快速登陆缓存");
                                NorraViaUtils.getInstance().getSp().remove("login_token");
                                NorraViaUtils.getInstance().getSp().remove("login_uid");
                            }
                        }
                    } else if (loginResult.getResult() == 1) {
                        resultMap.put("R_CODE", 100110);
                    } else if (loginResult.getResult() == 2) {
                        resultMap.put("R_CODE", 100229);
                    } else {
                        resultMap.put("R_CODE", -1);
                    }
                } else {
                    resultMap.put("R_CODE", 100404);
                    HttpClient.getInstance().client_info_submit(true, "user/destroy error: empty response");
                }
                ToUnityResult.getInstance().setCallbackInfo(resultMap);
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                resultMap.put("R_CODE", 100404);
                resultMap.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(resultMap);
            }
        });
    }

    /**
     * Reports a diagnostic line to app/client_info. The account is identified by the SDK uid, or
     * by the device id when no uid is set, or by an empty string. The response is only logged.
     */
    public void client_info_submit(boolean isCreatLogin, String submitInfo) {
        String user_info = "";
        if (!TextUtils.isEmpty(NorraVia.getInstance().getAiriUid())) {
            user_info = NorraVia.getInstance().getAiriUid();
        } else if (!TextUtils.isEmpty(NorraVia.getInstance().getDeviceId(NorraVia.instance))) {
            user_info = NorraVia.getInstance().getDeviceId(NorraVia.instance);
        } else {
            user_info = "";
        }
        // A local map shadows the params field, so this report neither replaces nor is replaced by
        // the request of the caller that is still running.
        Map<String, Object> params = new HashMap<>();
        params.put("user_info", user_info);
        params.put("device_type", "android");
        params.put("info", submitInfo);
        final String url = baseUrl + "app/client_info";

        SdkClient.getInstance().post(url, params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onSuccess(DeviceCrateEntity entity) {
                LogUtil.printSuccess(url, GsonUtils.gsonToString(params), String.valueOf(entity));
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
            }
        });
    }

    /**
     * On result 0, a non-empty wj_url opens it in WebCustormerServiceActivity from the
     * NorraVia.instance context. The preset survey map is sent either way. 1 gives 100802, 2 gives
     * 100803 and 1000 gives 100140.
     */
    public void service_survey(final Activity activity, String activityID, String gameUID, String gameNotifyURL) {
        Map<String, Object> map = ToUnityResult.getInstance().surveyResult();
        params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        params.put("activity", activityID);
        params.put("gameid", gameUID);
        params.put("gameNotifyURL", gameNotifyURL);

        final String surveyUrl = baseUrl + "user/survey_wjx";
        SdkClient.getInstance().post(surveyUrl, params, new SdkHttpCallback<SurveyEntity>() {
            @Override
            public void onSuccess(SurveyEntity entity) {
                if (null == entity) {
                    map.put("R_CODE", 100404);
                    map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map);
                } else {
                    LogUtil.printSuccess(surveyUrl, GsonUtils.gsonToString(params), entity.toString());
                    // With result 0 and an empty wj_url, the preset map is still sent but no page
                    // opens.
                    if (entity.getResult() == 0) {
                        String wj_url = entity.getWj_url();
                        if (!TextUtils.isEmpty(wj_url)) {
                            Intent intent = new Intent(NorraVia.instance, WebCustormerServiceActivity.class);
                            intent.putExtra(WebCustormerServiceActivity.WEB_URL, wj_url);
                            intent.putExtra(WebCustormerServiceActivity.WEB_TYPE, WebCustormerServiceActivity.WEB_TYPE_SURVEY);
                            NorraVia.instance.startActivity(intent);
                        }
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else if (entity.getResult() == 1) {
                        map.put("R_CODE", 100802);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100802));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else if (entity.getResult() == 2) {
                        map.put("R_CODE", 100803);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100803));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else if (entity.getResult() == 1000) {
                        map.put("R_CODE", 100140);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100140));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else {
                        map.put("R_CODE", -1);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                        HttpClient.getInstance().client_info_submit(true, "user/survey_wjx error code:" + entity.getResult());
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
                map.put("R_CODE", 100404);
                map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map);
            }
        });
    }

    /**
     * Reads the verification state of the logged-in account from user/kmc_info. Status 1 sends the
     * preset map as it is. Status 2 or 3 either opens the verification page or, when isNeedCert is
     * false, reports 300210 or 300220. Result 1 gives 300200, 1000 gives 100140, and other results
     * give -1 plus a report.
     */
    public void cert(final Activity activity, final boolean isNeedCert) {
        final Map<String, Object> map = ToUnityResult.getInstance().certResult();
        params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        final String url = baseUrl + "user/kmc_info";

        SdkClient.getInstance().post(url, params, new SdkHttpCallback<CertEntity>() {
            @Override
            public void onSuccess(CertEntity entity) {
                if (null == entity) {
                    map.put("R_CODE", 100404);
                    map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                    ToUnityResult.getInstance().setCallbackInfo(map);
                } else {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    if (entity.getResult() == 0) {
                        int kmc_status = entity.getKmc_status();
                        if (kmc_status == 1) {
                            ToUnityResult.getInstance().setCallbackInfo(map);
                        } else if (kmc_status == 2 || kmc_status == 3) {
                            if (isNeedCert) {
                                Intent intent = new Intent(NorraVia.instance, WebCustormerServiceActivity.class);
                                intent.putExtra(WebCustormerServiceActivity.WEB_URL, baseUrl + "user/kmc_start?kmc_request_id=" + entity.getKmc_request_id());
                                intent.putExtra(WebCustormerServiceActivity.WEB_TYPE, WebCustormerServiceActivity.WEB_TYPE_CERT);
                                NorraVia.instance.startActivity(intent);
                            } else {
                                if (kmc_status == 2) {
                                    map.put("R_CODE", 300210);
                                    map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(300210));
                                } else if (kmc_status == 3) {
                                    map.put("R_CODE", 300220);
                                    map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(300220));
                                }
                                ToUnityResult.getInstance().setCallbackInfo(map);
                            }
                        }
                    } else if (entity.getResult() == 1) {
                        map.put("R_CODE", 300200);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(300200));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else if (entity.getResult() == 1000) {
                        map.put("R_CODE", 100140);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100140));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    } else {
                        map.put("R_CODE", -1);
                        map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(-1));
                        ToUnityResult.getInstance().setCallbackInfo(map);
                        HttpClient.getInstance().client_info_submit(true, "kmc_info error code:" + entity.getResult());
                    }
                }
            }

            @Override
            public void onFailed(SdkException exception) {
                map.put("R_CODE", 100404);
                map.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100404));
                ToUnityResult.getInstance().setCallbackInfo(map);
                LogUtil.e(exception.toString());
            }
        });
    }

    /**
     * Registers the device's FCM token with the push service after a successful login. The token
     * is fetched asynchronously, and the commit is made only when both the FCM token and the
     * access token are non-empty. The accessToken argument only gates the commit; the body holds
     * only fcmtoken. Throwables from Firebase are caught so login is not affected.
     */
    public void pushCommit(final String accessToken) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        LogUtil.e("Fetching FCM registration token failed: " + task.getException());
                        return;
                    }
                    String fcm = task.getResult();
                    LogUtil.i("Fetching FCM: " + fcm);
                    // A missing FCM token or access token is only logged at debug level, and no
                    // request is made.
                    if (TextUtils.isEmpty(fcm) || TextUtils.isEmpty(accessToken)) {
                        LogUtil.d("fcm_token_set：" + accessToken + " | " + fcm);
                    } else {
                        String Uurl = "https://api-push.example/api/sdk/gamer/info/commit";
                        Map<String, Object> body = new HashMap<>();
                        body.put("fcmtoken", fcm);
                        // Headers are built from the body being sent, and the field keeps them for
                        // the success log.
                        headers = PushPlugin.getInstance().getHeaders(body);
                        SdkClient.getInstance().postJson(Uurl, body, headers, new SdkHttpCallback<DeviceCrateEntity>() {
                            @Override
                            public void onSuccess(DeviceCrateEntity result) {
                                LogUtil.printSuccess(Uurl, GsonUtils.gsonToString(headers), GsonUtils.gsonToString(body), String.valueOf(result));
                            }

                            @Override
                            public void onFailed(SdkException exception) {
                                LogUtil.e(exception.toString());
                            }
                        });
                    }
                }
            });
        } catch (Throwable throwable) {
            LogUtil.e("");
        }
    }

    /**
     * Reports a notification's status to the push service as JSON, with headers derived from the
     * body. On a non-null response, callBack receives the notification id the server returned. A
     * null response or a failure never calls callBack.
     */
    public void pushCallBack(int notification_id, int status, final CallBack<Integer> callBack) {
        // A local params map is used here, so the shared field is left alone.
        Map<String, Object> params = new HashMap<>();
        params.put("notification_id", notification_id);
        params.put("status", status);
        headers = PushPlugin.getInstance().getHeaders(params);
        String url = "https://api-push.example/api/sdk/notification/push/callback";
        SdkClient.getInstance().postJson(url, params, headers, new SdkHttpCallback<PushCallbackEntity>() {
            @Override
            public void onSuccess(PushCallbackEntity result) {
                if (null == result) return;
                LogUtil.printSuccess(url, GsonUtils.gsonToString(headers), GsonUtils.gsonToString(params), result.toString());
                int notificationId = result.getNotificationId();
                callBack.onSuccess(notificationId);
            }

            @Override
            public void onFailed(SdkException exception) {
                LogUtil.e(exception.toString());
            }
        });
    }
}
