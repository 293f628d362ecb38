/*
 * Static entry points that a host game calls to start the SDK and run login, account linking,
 * purchases, sharing, push handling and config lookups. Most methods log their arguments through
 * ParameterUtils, check required ones, then pass the work to a plugin or HTTP client. Many report
 * back by handing a map with R_CODE and R_MSG entries to ToUnityResult.setCallbackInfo. SDKInit
 * must run first: it stores the host Activity in the static instance field, which many other
 * methods use without a null check, and it starts account initialisation once a device id arrives.
 * The static fields status and loginPlatfrom record the flow in progress (login, link, unlink or
 * pay) and its platform, so that later lifecycle hooks and captcha failures know what they belong
 * to. Login may pass through a captcha step before SDKLoginWithDeviceID dispatches by platform
 * code, and purchases are routed by substrings of the configured pay store id.
 */
package com.norravia.sdkcall;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.norravia.sdkcall.notch.utils.RomUtils;
import com.norravia.sdkcall.tools.api.AiriAccountApi;
import com.norravia.sdkcall.tools.api.SDKStatus;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.api.UnityTools;
import com.norravia.sdkcall.tools.entity.GTCaptchaEntity;
import com.norravia.sdkcall.tools.entity.InitParams;
import com.norravia.sdkcall.tools.entity.SDKSkudetails;
import com.norravia.sdkcall.tools.net.FacebookClient;
import com.norravia.sdkcall.tools.net.PayHttpClient;
import com.norravia.sdkcall.tools.net.UnlinkHttpClient;
import com.norravia.sdkcall.tools.plugin.AppEvents.AdjustPlugin;
import com.norravia.sdkcall.tools.plugin.AppEvents.AiHelpPlugin;
import com.norravia.sdkcall.tools.plugin.AppEvents.NorraViaAnalyticsPlugin;
import com.norravia.sdkcall.tools.plugin.AppEvents.FacebookAnalyticsPlugin;
import com.norravia.sdkcall.tools.plugin.AppEvents.PushPlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.AmazonStorePlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.DevicePlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.PayPlugin;
import com.norravia.sdkcall.tools.plugin.PayEvent.BillingUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.GooglePayUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.PayUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.amazon.AmazonIapManager;
import com.norravia.sdkcall.tools.plugin.PayEvent.oneStore.OneStorePayPlugin;
import com.norravia.sdkcall.tools.plugin.PayEvent.twitch.prime.PrimeHttpRqe;
import com.norravia.sdkcall.tools.plugin.net.NetCheckComponent;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.DBUtils;
import com.norravia.sdkcall.tools.utils.GetDeviceId;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.utils.ParameterUtils;
import com.norravia.sdkcall.tools.utils.SPUtils;
import com.norravia.sdkcall.tools.utils.Utils;
import com.norravia.sdkcall.tools.entity.Platform;
import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.ProductDetails;
import com.geetest.captcha.GTCaptcha4Client;
import com.geetest.captcha.GTCaptcha4Config;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Eagerly created singleton with a few per-session instance values (uid, activity, info callback);
 * most SDK state lives in static fields shared by the static entry points.
 */
public class NorraVia {
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final NorraVia ourInstance = new NorraVia();
    /**
     * Host Activity captured by SDKInit; it serves as the context for starting activities, reading
     * the package name and getting system services, so entry points that dereference it before
     * SDKInit has set it throw NullPointerException.
     */
    public static Activity instance;
    /**
     * Set to true whenever an activity start or resume under an "amazon" store id requests
     * purchase updates; nothing in this class sets it back to false.
     */
    public static boolean isFromStart = false;
    /**
     * Flow currently in progress: Others after SDKInit, then LOGIN, LINK, UNLINK or PAY as each
     * entry point begins; the next flow overwrites it, so only the latest one is known.
     */
    public static SDKStatus status;
    public static final String VERSION = "2.5.5";
    public static AmazonIapManager iapManager;
    public static boolean mSdkInitFlag;
    /**
     * Written only through setAiriUid, which updateUnityToken calls when it receives a non-empty
     * token.
     */
    private String airiUid;
    /**
     * Held through setActivity; startAiriActivity and the static entry points use the static
     * instance instead of this field.
     */
    private Activity activity;
    private boolean isRelink;
    /**
     * Stored and returned as-is; nothing in this class calls it.
     */
    private NorraViaConnect.SDKInfoCallback sdkInfoCallback;
    /**
     * Platform code of the latest login, link or unlink request; SDKLogin replaces the quick-login
     * code 11 with the last successful platform. The activity-start hook reads it (code 10
     * triggers AmazonStorePlugin.onStart), and so does captcha failure reporting.
     */
    private static int loginPlatfrom;


    /**
     * 单例对象
     *
     * @return
     */
    public static NorraVia getInstance() {
        return ourInstance;
    }

    private NorraVia() {

    }

    /**
     * 打开一个windows前调用，
     *
     * @return
     */
    public void startAiriActivity(Bundle bundle) {
        // Any open NorraViaContentActivity is finished first so that only one is live. The new one
        // is started from the static instance, not from the activity field.
        if (NorraViaContentActivity.instance != null) {
            NorraViaContentActivity.instance.finish();
        }
        // The bundle's ACTION_KEY and LOGIN_PLATFORM entries, built by the get*Bundle helpers
        // below, travel to the content activity as intent extras.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(NorraVia.instance, NorraViaContentActivity.class);
        NorraVia.instance.startActivity(intent);
    }


    /**
     * Reads the "DeviceUuidFactory" preference that SDKInit's device-id callback writes; before
     * that write, or after SDKClearAccount wipes the store, the null default comes back.
     */
    public String getDeviceId(Activity activity) {
        return (String) NorraViaUtils.getInstance().getSp().getSharedPreference("DeviceUuidFactory", null);
    }

    public String getAiriUid() {
        return this.airiUid;
    }

    /**
     * Each bundle factory sets only ACTION_KEY (login 10001, link 10002, unlink 10003, pay 10005);
     * callers add LOGIN_PLATFORM before passing the bundle to startAiriActivity.
     */
    public Bundle getLoginBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION_KEY", 10001);
        return bundle;
    }

    public Bundle getLinkBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION_KEY", 10002);
        return bundle;
    }

    public Bundle getUnLinkBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION_KEY", 10003);
        return bundle;
    }

    /**
     * Besides ACTION_KEY, the pay bundle carries the product, server and extra data under
     * PRODUCTID, SERVERNO and EXTRADATA; SDKAuBuy is the caller in this class.
     */
    public Bundle getPayBundle(String productId, String serverNo, String extra) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION_KEY", 10005);
        bundle.putString("PRODUCTID", productId);
        bundle.putString("EXTRADATA", extra);
        bundle.putString("SERVERNO", serverNo);
        return bundle;
    }


    public void setAiriUid(String airiUid) {
        this.airiUid = airiUid;
    }

    public Activity getActivity() {
        return activity;
    }


    /**
     * 强制绑定谷歌
     */
    public static void SDKConfirmLinkGooglePlayGame() {
        // When no force-link handler is registered with NorraViaUtils, the call does nothing; the
        // registered handler's onLink does the actual linking.
        ParameterUtils.printParameter("SDKConfirmLinkGooglePlayGame");
        if (NorraViaUtils.getInstance().getSDKForceLinkGooglePlayGames() != null) {
            NorraViaUtils.getInstance().getSDKForceLinkGooglePlayGames().onLink();
        }

    }

    /**
     * 强制谷歌解绑
     */
    public static void SDKConfirmUnLinkGooglePlayGame() {
        // Follows the same pattern for unlink: with no registered handler the call is a no-op.
        ParameterUtils.printParameter("SDKConfirmUnLinkGooglePlayGame");
        if (NorraViaUtils.getInstance().getSDKForceUnlinkGooglePlayGames() != null) {
            NorraViaUtils.getInstance().getSDKForceUnlinkGooglePlayGames().onUnlink();
        }
    }

    /**
     *
     * @param sdk_url          SDK信息获取连接
     * @param payStoreId       支付渠道
     * @param isShowDebugLog   true需要，false不要
     * @param isNewDevice      首次登录设备用户
     */
    public static void SDKInit(String sdk_url, String payStoreId, boolean isShowDebugLog, boolean isNewDevice) {
        ParameterUtils.printParameter("SDKInit", sdk_url, payStoreId, isShowDebugLog, isNewDevice);
        // A failed null check on sdk_url or payStoreId ends the call before any state changes; the
        // init result map is passed to the check for its reply.
        if (ParameterUtils.hasNullCallback(ToUnityResult.getInstance().initResult(), sdk_url, payStoreId)) {
            return;
        }
        // When the UnityTools bridge class is present, the host Activity is taken from it and its
        // Application is handed to App; otherwise instance keeps whatever value it already had,
        // and every line below needs it to be non-null.
        if (UnityTools.getUnityClass() != null) {
            instance = UnityTools.getUnityInstance();
            if (instance != null) {
                App.setApplication(instance.getApplication());
            }
        }

        NorraViaUtils.getInstance().setNewDevice(isNewDevice);
        // Marks no specific flow; later entry points switch this to LOGIN, LINK, UNLINK or PAY.
        status = SDKStatus.Others;

        NorraViaUtils.getInstance().installGooglePlayServicesProvider(instance);
        // The permission request, notch setup and device-id chain are posted to the UI thread, so
        // SDKInit returns before any of them runs.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Activity.requestPermissions exists from API 23 (M), hence the guard; on releases
                // that predate the POST_NOTIFICATIONS permission the request has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    instance.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                }

                NorraViaUtils.getInstance().notchToSDK();
                Utils.init(instance);

                // Everything else in initialisation waits for a device id, so
                // AiriAccountApi.initSDK runs only after this callback fires.
                GetDeviceId.getDeviceStringId(instance, new GetDeviceId.Callback() {
                    @Override
                    public void onSuccess(String adId) {
                        LogUtil.e("deviceID initSDK:" + adId);
                        // Only the first id is stored. An existing DeviceUuidFactory value is
                        // kept, so the SDK device id stays the same even if the id source later
                        // returns a different value.
                        if (TextUtils.isEmpty(NorraVia.getInstance().getDeviceId(instance))) {
                            NorraViaUtils.getInstance().getSp().put("DeviceUuidFactory", adId);
                        }
                        AiriErrorUtils.getInstance().initErrorCode();//初始化错误码

                        // AiHelp settings come from application metadata keys aihelp_apiKey,
                        // aihelp_demain and aihelp_appId; these names must match the manifest
                        // entries exactly.
                        AiHelpPlugin.init(instance, NorraViaUtils.getInstance().getApplicationMateData(instance, "aihelp_apiKey"),
                                NorraViaUtils.getInstance().getApplicationMateData(instance, "aihelp_demain"),
                                NorraViaUtils.getInstance().getApplicationMateData(instance, "aihelp_appId"));
                        // Passes the cached FCM token. SDKGetFirebaseToken returns the stored
                        // value and only refreshes it asynchronously, so on a first run the cache
                        // may not hold a token yet.
                        AiHelpPlugin.setFcmPushToken(SDKGetFirebaseToken());
                        FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true);

                        NorraVia.getInstance().getDeviceId(instance);
                        DBUtils.getInstance().creads(instance);
                        LogUtil.e("Welcome to norravia," + "sdk_url:" + sdk_url + "\n payStoreId:" + payStoreId);
                        // Last step: the account API receives the URL, store id and debug flag
                        // only after the device id, error codes, AiHelp and DB setup are in place.
                        AiriAccountApi.getInstance().initSDK(instance, sdk_url, payStoreId, isShowDebugLog);
                    }
                });
            }
        });

        // Each SDKInit call adds another listener to the Application, so calling SDKInit twice
        // makes these hooks run twice on every activity transition.
        instance.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // For a store id containing "amazon", starting any activity asks the purchasing
                // service for updates; false requests only the changes since the last call. Any
                // Throwable, such as one from an unavailable purchasing service, is swallowed so
                // the lifecycle carries on.
                if (NorraViaUtils.getInstance().getPay_storeId().contains("amazon")) {
                    try {
                        //监听应用是否被恢复
                        PurchasingService.getPurchaseUpdates(false);
                        // 进入应用就开始监听
                        isFromStart = true;
                    } catch (Throwable e) {
                    }
                }

                LogUtil.e("AmazonRsult:" + loginPlatfrom);
                // Platform code 10 goes to AmazonStorePlugin throughout this class; its onStart
                // runs only when the latest login, link or unlink used that code.
                if (loginPlatfrom == 10) {
                    AmazonStorePlugin.getInstance().onStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Makes the same update request on resume, so purchases that finished while the
                // app was in the background are picked up when it returns.
                if (NorraViaUtils.getInstance().getPay_storeId().contains("amazon")) {
                    try {
                        //监听应用是否被恢复
                        PurchasingService.getPurchaseUpdates(false);
                        // 进入应用就开始监听
                        isFromStart = true;
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    /**
     * 获取设备ID
     *
     * @return
     */
    public static String SDKGetDeviceID() {
        // Returns the stored device id, which is null until SDKInit's device-id callback has saved
        // one.
        ParameterUtils.printParameter("SDKGetDeviceID");
        return NorraVia.getInstance().getDeviceId(instance);
    }

    /**
     * 获取用户协议
     *
     * @return
     */
    public static String SDKGetAgreement() {
        ParameterUtils.printParameter("SDKGetAgreement");
        // Returns the agreement URL currently held by NorraViaUtils; nothing is fetched here.
        return NorraViaUtils.getInstance().getAgreementUrl();
    }

    /**
     * 获取用户协议信息
     *
     * @return
     */
    public static void SDKGetAgreementInfo() {
        ParameterUtils.printParameter("SDKGetAgreementInfo");
        // Only starts the request through FacebookClient; this method returns nothing, so the
        // agreement data must reach the caller by another path.
        FacebookClient.getArgement();
    }


    /**
     * 获取商店协议
     *
     * @return
     */
    public static void SDKGetShopAgreementInfo(String requestKey) {
        ParameterUtils.printParameter("SDKGetShopAgreementInfo", requestKey);
        // A null requestKey ends the call; the shop agreement result map is passed to the check
        // for its reply.
        if (ParameterUtils.hasNullCallback(ToUnityResult.getInstance().shopAgreementResult(), requestKey)) {
            return;
        }
        FacebookClient.shopAgreement(requestKey);
    }

    /**
     * 保存内容到剪贴板
     *
     * @param cValue 保存的内容
     */
    public static int SDKToClipboard(String cValue) {
        ParameterUtils.printParameter("SDKToClipboard", cValue);
        try
        {
            // Any exception, including a null instance before SDKInit, yields -1; 0 means the clip
            // was set. "clipboard" is the value of Context.CLIPBOARD_SERVICE.
            ClipboardManager clipboard = (ClipboardManager) instance.getSystemService("clipboard");
            // "NorraVia" is the clip's label, not its content; cValue is the text placed on the
            // clipboard.
            ClipData clip = ClipData.newPlainText("NorraVia", cValue);
            clipboard.setPrimaryClip(clip);

        } catch (Exception e)
        {

            return -1;
        }
        return 0;
    }


    /**
     * 确认用户协议
     */
    public static void SDKConifrmAgreement() {
        ParameterUtils.printParameter("SDKConifrmAgreement");
        // The confirm and reject agreement choices are recorded by NorraViaUtils; no result map is
        // sent from here.
        NorraViaUtils.getInstance().confirmAgreement();
    }

    /**
     * 拒绝用户协议
     */
    public static void SDKRejectAgreement() {
        ParameterUtils.printParameter("SDKRejectAgreement");
        NorraViaUtils.getInstance().rejectAgreement();
    }

    /**
     * 重归账号
     */
    public static void SDKRebornAccount() {
        ParameterUtils.printParameter("SDKRebornAccount");
        // Delegates entirely to DevicePlugin, which produces any result for the host.
        DevicePlugin.getInstance().rebornAccount();
    }

    /**
     * 绑定雅星code
     */
    public static void SDKBindYostarPass(Activity activity) {
        // Builds the intent from the Activity argument rather than the static instance, so this
        // works even before SDKInit has set instance.
        Intent intent = new Intent(activity, YostarWebViewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 更新登录token
     *
     * @param token 新token
     * @return 0
     */
    public static int updateUnityToken(String token, String uid) {
        ParameterUtils.printParameter("updateUnityToken", token, uid);
        // An empty token leaves both uid and token untouched. Both branches return 0, so the
        // return value does not tell the caller which case happened.
        if (!TextUtils.isEmpty(token)) {
            NorraVia.getInstance().setAiriUid(uid);
            NorraViaUtils.getInstance().updateToken(token, uid);
            return 0;
        }
        return 0;
    }


    /**
     * 打开faq列表页面
     */
    public static void ShowAiHelpFAQs(String _version, String _serverId, String _roleid, String _roleName, String _createTime, int _vipLevel, String tags) {
        ParameterUtils.printParameter("ShowAiHelpFAQs", _version, _serverId, _roleid, _roleName, _createTime, _vipLevel, tags);
        // The customer-service URL picks the route. If it is empty, the FAQ list opens with tags
        // parsed as a JSON array, for example "[\"vip\",\"new\"]" becomes a two-element list. If
        // it is set, the web page opens and every argument is ignored.
        if (TextUtils.isEmpty(NorraViaUtils.getInstance().getCustomrService())) {
            ArrayList<String> list = NorraViaUtils.getInstance().getGs().fromJson(tags, ArrayList.class);
            AiHelpPlugin.showFAQs(_version, _serverId, _roleid, _roleName, _createTime, _vipLevel, list);
        } else {
            Intent intent = new Intent(instance, WebCustormerServiceActivity.class);
            intent.putExtra(WebCustormerServiceActivity.WEB_URL, NorraViaUtils.getInstance().getCustomrService());
            intent.putExtra(WebCustormerServiceActivity.WEB_TYPE, WebCustormerServiceActivity.WEB_TYPE_CUSTOMER_SERVICE);
            instance.startActivity(intent);
        }
    }

    /**
     * 更新用户信息
     */
    public static void UpdateUserTag(String userUid, String userName, String tags) {
        ParameterUtils.printParameter("UpdateUserTag", userUid, userName, tags);
        // tags must be a JSON array string; Gson parses it into an untyped ArrayList passed to
        // AiHelpPlugin.setVIP with the uid and name.
        ArrayList<String> list = NorraViaUtils.getInstance().getGs().fromJson(tags, ArrayList.class);
        AiHelpPlugin.setVIP(instance, userUid, userName, list);
    }

    /**
     * 通过设备号登录
     *
     * @param platFromCode 平台号
     * @param params1      参数
     * @param parmas2      参数
     * @param isCreateNew  是否注册新账号
     * @return
     */
    public static void SDKLoginWithDeviceID(int platFromCode, String params1, String parmas2, boolean isCreateNew) {
        ParameterUtils.printParameter("SDKLoginWithDeviceID", platFromCode, params1, parmas2, isCreateNew);
        // Every platform path first waits for a device id, and isCreateNew and isNew=0 are saved
        // before dispatch, so plugins that read preferences see this attempt's values.
        GetDeviceId.getDeviceStringId(instance, new GetDeviceId.Callback() {
            @Override
            public void onSuccess(String adId) {
                NorraViaUtils.getInstance().getSp().put("isCreateNew", isCreateNew);
                NorraViaUtils.getInstance().getSp().put("isNew", 0);
                // The branches are separate ifs, not else-if, so dispatch depends on the codes
                // being different; 11 and 10 are literal codes here, while the rest come from
                // Platform indices.
                if (platFromCode == 11) {

                    // Quick login (code 11) resumes the last successful platform: it is set as the
                    // current login platform before DevicePlugin logs in with the stored token.
                    NorraViaUtils.getInstance().setLoginPlatfrom(NorraViaUtils.getInstance().getSuccessPlatfrom());
                    DevicePlugin.getInstance().LoginWithLoginToken();
                }
                if (platFromCode == Platform.DEVICE.getIndex()) {
                    DevicePlugin.getInstance().DeviceLogin();
                }
                // Facebook and Google logins run in NorraViaContentActivity with a login bundle,
                // while Platform.TWITTER uses ThirdContentActivity with its own action and
                // platform keys.
                if (platFromCode == Platform.FACEBOOK.getIndex()) {
                    Bundle bundle = NorraVia.getInstance().getLoginBundle();
                    bundle.putInt("LOGIN_PLATFORM", Platform.FACEBOOK.getIndex());
                    NorraVia.getInstance().startAiriActivity(bundle);
                }
                if (platFromCode == Platform.TWITTER.getIndex()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(ThirdContentActivity.ARG_ACTION_PARAM, ThirdContentActivity.ACTION_LOGIN);
                    bundle.putInt(ThirdContentActivity.ARG_PLATFORM_PARAM, ThirdContentActivity.PLATFORM_TW);
                    ThirdContentActivity.startAct(instance, bundle);
                }
                if (platFromCode == Platform.TRANSCODE.getIndex()) {
                    // TransCode and YOSTAR logins pass both string parameters straight to
                    // DevicePlugin without opening an activity.
                    DevicePlugin.getInstance().TransCodeLogin(params1, parmas2);
                }
                if (platFromCode == Platform.YOSTAR.getIndex()) {
                    DevicePlugin.getInstance().YostarLogin(params1, parmas2);
                }
                if (platFromCode == 10) {
                    // Code 10 initialises AmazonStorePlugin with the host Activity before each
                    // login so that the plugin always has the current one.
                    AmazonStorePlugin.getInstance().init(instance);
                    AmazonStorePlugin.getInstance().login();
                }
                if (platFromCode == Platform.GOOGLE.getIndex()) {
                    //判断是否复合谷歌登录标准
                    int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(instance);
                    // Any other Play services state reports 100224 instead of opening the login
                    // activity.
                    if (resultCode == ConnectionResult.SUCCESS) {
                        Bundle bundle = NorraVia.getInstance().getLoginBundle();
                        bundle.putInt("LOGIN_PLATFORM", Platform.GOOGLE.getIndex());
                        NorraVia.getInstance().startAiriActivity(bundle);
                    } else {
                        // The failure is delivered as a normal login result for GOOGLE, with R_MSG
                        // looked up from the loaded error table.
                        Map<String, Object> userinfo = ToUnityResult.getInstance().loginResult(Platform.GOOGLE.getIndex());
                        userinfo.put("R_CODE", 100224);
                        userinfo.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100224));
                        ToUnityResult.getInstance().setCallbackInfo(userinfo);
                    }
                }


            }
        });

    }

    /**
     * 登录
     *
     * @param platFromCode 平台号
     * @param params1      参数
     * @param parmas2      参数
     * @param isCreateNew  是否注册新账号
     * @return
     */
    public static void SDKLogin(int platFromCode, String params1, String parmas2, boolean isCreateNew) {
        ParameterUtils.printParameter("SDKLogin", platFromCode, params1, parmas2, isCreateNew);
        // Only YOSTAR logins need params1 and parmas2 to be non-null; other platforms may pass
        // null.
        if (platFromCode == Platform.YOSTAR.getIndex() && ParameterUtils.hasNullCallback(ToUnityResult.getInstance().loginResult(platFromCode), params1, parmas2)) {
            return;
        }
        InitParams.SettingsBean.DETECTIONADDRESS detection = NorraViaUtils.getInstance().getDetectionAddress();
        // When the init params enable a detection address, a network check tagged "login" is
        // started before the login proceeds.
        if (detection != null && detection.getENABLE() == 1) {
            NetCheckComponent.getInstance().autoCheck("login");
        }

        status = SDKStatus.LOGIN;
        // Quick login records the last successful platform instead of 11, so the lifecycle hook
        // and captcha failure reports refer to a real platform.
        if (platFromCode != 11) {
            loginPlatfrom = platFromCode;
        } else {
            loginPlatfrom = NorraViaUtils.getInstance().getSuccessPlatfrom();
        }
        String GEETEST_ID = "";
        double GEETEST_ENABLE = 0;
        try
        {
            // Gson parses JSON numbers as Double, hence the cast. A missing GEETEST_ENABLE makes
            // the unboxing throw, and the catch then leaves the flag at 0 and clears the id, so
            // captcha stays off. The id is cleared even if it was read before the flag failed.
            GEETEST_ID = (String) NorraViaUtils.getInstance().getInitParams().get("GEETEST_ID");
            GEETEST_ENABLE = (Double) NorraViaUtils.getInstance().getInitParams().get("GEETEST_ENABLE");

        } catch (Exception exception)
        {
            GEETEST_ID = "";
        }

        // Covers a missing or null id while the flag is present: the String cast passes null
        // through without throwing, so it is normalised here.
        if (GEETEST_ID == null) {
            GEETEST_ID = "";
        }
        String finalCaptchaId = GEETEST_ID;
        // Clearing first means a login without captcha never carries a captcha result from an
        // earlier attempt.
        NorraViaUtils.getInstance().setGTCaptchaEntity(null);
        // Only exactly 1.0 enables captcha: 1.0 goes through Geetest, while 0.0 or 2.0 goes
        // straight to SDKLoginWithDeviceID.
        if (GEETEST_ENABLE == 1) {

            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    GTCaptcha4Config.Builder gtBuilder = new GTCaptcha4Config.Builder();
                    // Captcha language follows the SDK location: "ja" gives jpn, "kr" gives kor,
                    // and anything else gives eng.
                    if (NorraViaUtils.getInstance().getLoacation().equals("ja")) {
                        gtBuilder.setLanguage("jpn");
                    } else if (NorraViaUtils.getInstance().getLoacation().equals("kr")) {
                        gtBuilder.setLanguage("kor");
                    } else {
                        gtBuilder.setLanguage("eng");
                    }


                    GTCaptcha4Config config = gtBuilder
                            .setDebug(false) // Debug mode off
                            .setTimeOut(10000) // Set up a global timeout
                            .setCanceledOnTouchOutside(false) // Touching outside does not cancel
                            .build();

                    // A client is obtained for the host Activity on each attempt and initialised
                    // with the id from init params and the config above; verifyWithCaptcha then
                    // shows the challenge.
                    GTCaptcha4Client Captcha4Client = GTCaptcha4Client.getClient(instance);
                    Captcha4Client.init(finalCaptchaId, config)
                            .addOnSuccessListener(new GTCaptcha4Client.OnSuccessListener() {

                                @Override
                                public void onSuccess(boolean status, String response) {
                                    // Only a true status continues the login, with the parsed
                                    // captcha result stored in NorraViaUtils first; a false status
                                    // is only logged and sends no login result.
                                    if (status) {

                                        GTCaptchaEntity GTCaptchaResult = GsonUtils.gsonToBean(response, GTCaptchaEntity.class);
                                        NorraViaUtils.getInstance().setGTCaptchaEntity(GTCaptchaResult);
                                        SDKLoginWithDeviceID(platFromCode, params1, parmas2, isCreateNew);

                                    } else {
                                        LogUtil.e("GTCaptcha4:status:" + status + ";response:" + response);
                                    }
                                }
                            })
                            .addOnFailureListener(new GTCaptcha4Client.OnFailureListener() {
                                @Override
                                public void onFailure(String error) {
                                    // A failure reports 100310 both to analytics and to the host,
                                    // through the login result for loginPlatfrom, with the
                                    // library's error text as R_MSG.
                                    LogUtil.e("GTCaptcha4:error:" + error);
                                    NorraViaAnalyticsPlugin.getInstance().GTCaptcha(String.valueOf(100310), error, finalCaptchaId, "");
                                    Map<String, Object> userinfo = ToUnityResult.getInstance().loginResult(loginPlatfrom);
                                    userinfo.put("R_CODE", 100310);
                                    userinfo.put("R_MSG", error);
                                    ToUnityResult.getInstance().setCallbackInfo(userinfo);
                                }

                            })
                            .verifyWithCaptcha();
                }
            });

        } else {
            // With captcha off, login dispatches right away on the caller's thread instead of
            // being posted to the UI thread.
            SDKLoginWithDeviceID(platFromCode, params1, parmas2, isCreateNew);
        }


    }

    /**
     * 转码获取数据
     */
    public static void SDKTranscodeReq() {
        ParameterUtils.printParameter("SDKTranscodeReq");
        // The transcode data request is handled entirely by DevicePlugin.
        DevicePlugin.getInstance().TranscodeRequest();
    }

    /**
     * 免登陆
     */
    public static void QuickLogin() {
        ParameterUtils.printParameter("QuickLogin");
        // Passes code 11 with empty params and no new-account flag; SDKLogin then maps 11 to the
        // last successful platform.
        SDKLogin(11, "", "", false);
    }


    /**
     * 删除账号
     */
    public static void SDKDeleteAccount() {
        ParameterUtils.printParameter("SDKDeleteAccount");
        DevicePlugin.getInstance().DeleteAccount();
    }


    /**
     * 请求验证码
     */
    public static void SDKVerificationCodeReq(String accountEmail) {
        ParameterUtils.printParameter("SDKVerificationCodeReq", accountEmail);
        // A null email ends the call; the request result map is passed to the check for its reply.
        if (ParameterUtils.hasNullCallback(ToUnityResult.getInstance().yostarRequestResult(), accountEmail)) {
            return;
        }
        DevicePlugin.getInstance().YostarRequestCode(accountEmail);
    }

    /**
     * 验证码登录
     */
    public static void SDKRegistLogin(String accountEmail, String accountCode) {
        ParameterUtils.printParameter("SDKRegistLogin", accountEmail, accountCode);
        // Sets LOGIN directly and calls YostarLogin, skipping SDKLogin's network check, captcha
        // and loginPlatfrom update.
        status = SDKStatus.LOGIN;
        DevicePlugin.getInstance().YostarLogin(accountEmail, accountCode);
    }


    /**
     * 绑定
     *
     * @param platfrom
     */
    public static void SDKLink(int platfrom, String params1, String params2) {
        ParameterUtils.printParameter("SDKLink", params1, params2);
        // As with login, only a YOSTAR link requires both params to be non-null.
        if (platfrom == Platform.YOSTAR.getIndex() && ParameterUtils.hasNullCallback(ToUnityResult.getInstance().linkResult(), params1, params2)) {
            return;
        }
        // The link platform is stored both in NorraViaUtils and in loginPlatfrom, so result
        // handling and the activity-start hook can see it.
        NorraViaUtils.getInstance().setLinkPlatfrom(platfrom);
        status = SDKStatus.LINK;
        loginPlatfrom = platfrom;
        if (platfrom == Platform.FACEBOOK.getIndex()) {
            Bundle bundle = getInstance().getLinkBundle();
            bundle.putInt("LOGIN_PLATFORM", Platform.FACEBOOK.getIndex());
            getInstance().startAiriActivity(bundle);
        }
        if (platfrom == Platform.TWITTER.getIndex()) {
            Bundle bundle = new Bundle();
            bundle.putInt(ThirdContentActivity.ARG_ACTION_PARAM, ThirdContentActivity.ACTION_LINK);
            bundle.putInt(ThirdContentActivity.ARG_PLATFORM_PARAM, ThirdContentActivity.PLATFORM_TW);
            ThirdContentActivity.startAct(instance, bundle);
        }
        if (platfrom == Platform.YOSTAR.getIndex()) {
            DevicePlugin.getInstance().YostarLink(params1, params2);
        }
        if (platfrom == Platform.GOOGLE.getIndex()) {
            Bundle bundle = getInstance().getLinkBundle();
            bundle.putInt("LOGIN_PLATFORM", Platform.GOOGLE.getIndex());
            getInstance().startAiriActivity(bundle);
        }
        // GOOGLEPLAY linking also goes through the content activity, unlike its unlink, which
        // calls the server directly.
        if (platfrom == Platform.GOOGLEPLAY.getIndex()) {
            Bundle bundle = getInstance().getLinkBundle();
            bundle.putInt("LOGIN_PLATFORM", Platform.GOOGLEPLAY.getIndex());
            getInstance().startAiriActivity(bundle);
        }
        if (platfrom == 10) {
            // Code 10 re-initialises AmazonStorePlugin with the host Activity before linking, as
            // in login.
            AmazonStorePlugin.getInstance().init(instance);
            AmazonStorePlugin.getInstance().link();
        }
    }

    /**
     * 雅星解绑所需要参数
     *
     * @param platfrom
     * @param param
     * @param email
     */
    public static void SDKUnLink(int platfrom, String param, String email) {
        ParameterUtils.printParameter("SDKUnLink", param, email);
        // Only a YOSTAR unlink needs both param and email to be non-null.
        if (platfrom == Platform.YOSTAR.getIndex() && ParameterUtils.hasNullCallback(ToUnityResult.getInstance().unlinkResult(), param, email)) {
            return;
        }
        NorraViaUtils.getInstance().setLinkPlatfrom(platfrom);
        status = SDKStatus.UNLINK;
        loginPlatfrom = platfrom;
        LogUtil.e("AmazonRsult link:" + loginPlatfrom);
        if (platfrom == Platform.YOSTAR.getIndex()) {
            DevicePlugin.getInstance().YostarUnlink(param, email);
        }
        if (platfrom == 10) {
            AmazonStorePlugin.getInstance().init(instance);
        }
        // An empty param hands over to the one-argument overload, which repeats the status and
        // platform setup and runs that platform's unlink flow. Example: Facebook with param ""
        // opens the unlink activity, while YOSTAR with a non-empty param runs only YostarUnlink.
        // For code 10 with an empty param, AmazonStorePlugin.init runs twice.
        if(TextUtils.isEmpty(param)){
            SDKUnLink(platfrom);
        }
    }


    /**
     * 解绑
     *
     * @param platfrom
     */
    public static void SDKUnLink(int platfrom) {
        // Used both directly and as the fallback of the three-argument overload; each platform
        // code starts its own unlink path.
        ParameterUtils.printParameter("SDKUnLink", platfrom);
        status = SDKStatus.UNLINK;
        loginPlatfrom = platfrom;
        NorraViaUtils.getInstance().setLinkPlatfrom(platfrom);
        if (platfrom == Platform.FACEBOOK.getIndex()) {
            Bundle bundle = getInstance().getUnLinkBundle();
            bundle.putInt("LOGIN_PLATFORM", Platform.FACEBOOK.getIndex());
            getInstance().startAiriActivity(bundle);
        }
        if (platfrom == Platform.TWITTER.getIndex()) {
            Bundle bundle = new Bundle();
            bundle.putInt(ThirdContentActivity.ARG_ACTION_PARAM, ThirdContentActivity.ACTION_UNLINK);
            bundle.putInt(ThirdContentActivity.ARG_PLATFORM_PARAM, ThirdContentActivity.PLATFORM_TW);
            ThirdContentActivity.startAct(instance, bundle);
        }
        if (platfrom == Platform.GOOGLE.getIndex()) {
            Bundle bundle = getInstance().getUnLinkBundle();
            bundle.putInt("LOGIN_PLATFORM", Platform.GOOGLE.getIndex());
            getInstance().startAiriActivity(bundle);
        }
        if (platfrom == 10) {
            AmazonStorePlugin.getInstance().init(instance);
            AmazonStorePlugin.getInstance().unlink();
        }
        if (platfrom == Platform.GOOGLEPLAY.getIndex()) {
            // GOOGLEPLAY unlink is a direct server request through UnlinkHttpClient, with no
            // activity.
            UnlinkHttpClient.getInstance().service_pgs_unlink();
        }
    }


    /**
     * 用NEW账号重归/绑定
     */
    public static void SDKNewAccountLink() {
        ParameterUtils.printParameter("SDKNewAccountLink");
        // Delegates to DevicePlugin.YostarReLink with no checks and no status change.
        DevicePlugin.getInstance().YostarReLink();
    }


    /**
     * 获取问卷调查
     *
     * @param activity
     * @param activityID
     * @param gameUID
     * @param gameNotifyURL
     */
    public static void ShowSurvey(Activity activity, String activityID, String gameUID, String gameNotifyURL) {
        ParameterUtils.printParameter("ShowSurvey", activity, activityID, gameUID, gameNotifyURL);
        // activity, activityID and gameUID must be non-null; gameNotifyURL is passed on as given,
        // even if null.
        if (ParameterUtils.hasNullCallback(ToUnityResult.getInstance().surveyResult(), activity, activityID, gameUID)) {
            return;
        }
        DevicePlugin.getInstance().showSurvey(activity, activityID, gameUID, gameNotifyURL);
    }


    /**
     * 实名认证
     */
    public static void SDKCert(Activity activity) {
        ParameterUtils.printParameter("SDKCert",activity);
        // Uses the Activity argument, not the static instance, for the certification flow.
        DevicePlugin.getInstance().cert(activity);
    }


    /**
     * 系统分享
     *
     * @param strShareText 分享文本
     * @param imagePath    分享图片路径
     */
    public static void SystemShare(String strShareText, String imagePath) {
        ParameterUtils.printParameter("SystemShare", strShareText, imagePath);
        // Cases: text only opens a text chooser; a decodable image path opens an image chooser and
        // drops the text; both empty report 100600; an undecodable or missing file reports 300100.
        if (TextUtils.isEmpty(strShareText) && TextUtils.isEmpty(imagePath)) {
            Map<String, Object> userinfo = new HashMap<>();
            userinfo.put("METHOD", "OnSystemShareNotify");
            userinfo.put("R_CODE", 100600);
            userinfo.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100600));
            ToUnityResult.getInstance().setCallbackInfo(userinfo);
            return;
        }
        if (TextUtils.isEmpty(strShareText)) {
            strShareText = "";
        }
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = "";
        }
        if (TextUtils.isEmpty(imagePath)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, strShareText);
            // R_CODE 0 is sent right after the chooser is launched, so it means the chooser
            // started, not that the user finished sharing.
            instance.startActivity(Intent.createChooser(shareIntent, "Share Text"));
            Map<String, Object> userinfo = new HashMap<>();
            userinfo.put("METHOD", "OnSystemShareNotify");
            userinfo.put("R_CODE", 0);
            userinfo.put("R_MSG", "Share success.");
            ToUnityResult.getInstance().setCallbackInfo(userinfo);
        } else {
            // A missing file leaves fis null once the stack trace is printed;
            // BitmapFactory.decodeStream returns null for a null stream, so this case ends in
            // 300100.
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(imagePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 只有能解码成图片的文件才分享
            boolean isImage = BitmapFactory.decodeStream(fis) != null;
            // The stream is used only for the decode check and is closed whatever the result; the
            // file itself is shared by URI.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isImage) {
                // The authority must match a FileProvider declared in the manifest as the package
                // name plus ".fileprovider", and imagePath must be inside one of its configured
                // paths, otherwise getUriForFile throws IllegalArgumentException.
                Uri imageUri = FileProvider.getUriForFile(instance, instance.getPackageName() + ".fileprovider", new File(imagePath));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                instance.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                Map<String, Object> userinfo = new HashMap<>();
                userinfo.put("METHOD", "OnSystemShareNotify");
                userinfo.put("R_CODE", 0);
                userinfo.put("R_MSG", "Share success.");
                ToUnityResult.getInstance().setCallbackInfo(userinfo);
            } else {
                Map<String, Object> userinfo = new HashMap<>();
                userinfo.put("METHOD", "OnSystemShareNotify");
                userinfo.put("R_CODE", 300100);
                userinfo.put("R_MSG", "System sharing failed");
                ToUnityResult.getInstance().setCallbackInfo(userinfo);
            }
        }
    }


    /**
     * 设置生日
     */
    public static void SDKSetBirth(String birth) {
        ParameterUtils.printParameter("SDKSetBirth", birth);
        // A null birth ends the call; the birth result map is passed to the check for its reply.
        if (ParameterUtils.hasNullCallback(ToUnityResult.getInstance().birthRsult(), birth)) {
            return;
        }
        DevicePlugin.getInstance().setBirthDay(birth);
    }

    /**
     * 获取校验协议是否显示
     */
    public static void SDKGetUnderAgeAgrement() {
        ParameterUtils.printParameter("SDKGetUnderAgeAgrement");
        LogUtil.e("Loacation:" + NorraViaUtils.getInstance().getLoacation());
        // Only location "kr" with the under-age flag set fetches agreement key SHOP_AGREEMENT_3;
        // every other case reports shopUnderAgeAgreement(0, "") at once.
        if (NorraViaUtils.getInstance().getLoacation().equals("kr")) {
            if (NorraViaUtils.getInstance().getUnder()) {
                LogUtil.e("Loacation1:" + NorraViaUtils.getInstance().getLoacation());
                FacebookClient.shopAgreement("SHOP_AGREEMENT_3");
            } else {
                LogUtil.e("Loacation2:" + NorraViaUtils.getInstance().getLoacation());
                ToUnityResult.getInstance().setCallbackInfo(ToUnityResult.getInstance().shopUnderAgeAgreement(0, ""));
            }
        } else {
            LogUtil.e("Loacation2:" + NorraViaUtils.getInstance().getLoacation());
            ToUnityResult.getInstance().setCallbackInfo(ToUnityResult.getInstance().shopUnderAgeAgreement(0, ""));
        }

    }


    /**
     * 修改是否成年
     */
    public static void SDKConfrimUnder() {
        ParameterUtils.printParameter("SDKConfrimUnder");
        // Writes false to the under-age agreement setting in NorraViaUtils; no result is sent.
        NorraViaUtils.getInstance().putUnderAgeAgreementInt(false);
    }

    /**
     * 购买
     */
    public static void SDKBuy(String productId, String serverNo, String extra) {
        ParameterUtils.printParameter("SDKBuy", productId, serverNo, extra);
        // productId, serverNo and extra must all be non-null.
        if (ParameterUtils.hasNullCallback(ToUnityResult.getInstance().payResult(), productId, serverNo, extra)) {
            return;
        }
        // Extra data, server tag and product id are saved before any gate, so even a rejected
        // request replaces the previous purchase's values.
        PayPlugin.getInstance().setExtraData(extra);
        PayPlugin.getInstance().setServerTag(serverNo);
        PayUtils.getInstance().setProductId(productId);
        status = SDKStatus.PAY;
        // In location "kr" with the under-age flag set, the purchase is refused with 200380 before
        // the duplicate check.
        if (NorraViaUtils.getInstance().getLoacation().equals("kr") && NorraViaUtils.getInstance().getUnder()) {
            ToUnityResult.getInstance().setCallbackInfo(ToUnityResult.getInstance().payResult(200380));
        } else {
            // Duplicate guard. SDKBuy("p1","s1","A") dispatches and stores "A" under "extraData";
            // a second call with extra "A" reports 200370 and stops, while extra "B" goes ahead
            // and replaces the stored value.
            if (SPUtils.getInstance().getString("extraData", "").equals(extra)) {
                Map<String, Object> hashMap = ToUnityResult.getInstance().payResult();
                hashMap.put("R_CODE", 200370);
                hashMap.put("R_MSG", "create order repeat.");
                hashMap.put("EXTRADATA", extra);
                ToUnityResult.getInstance().setCallbackInfo(hashMap);
            } else {
                InitParams.SettingsBean.DETECTIONADDRESS detection = NorraViaUtils.getInstance().getDetectionAddress();
                if (detection != null && detection.getENABLE() == 1) {
                    NetCheckComponent.getInstance().autoCheck("pay");
                }
                // Saved before dispatch, so a payment that later fails downstream still blocks a
                // retry with the same extra.
                SPUtils.getInstance().put("extraData", extra);
                DBUtils.getInstance().creads(instance);
                // Routing by substring, where the first match wins, checked in the order "au",
                // "amazon", "samsung", "onestore". Any other id falls through to Google billing,
                // which is initialised just before googlePay.
                if (NorraViaUtils.getInstance().getPay_storeId().contains("au")) {
                    PayPlugin.getInstance().auBuyStar(productId, serverNo, extra);
                } else if (NorraViaUtils.getInstance().getPay_storeId().contains("amazon")) {
                    PayPlugin.getInstance().amazonPay(productId, serverNo, extra);
                }else if (NorraViaUtils.getInstance().getPay_storeId().contains("samsung")) {
                    PayPlugin.getInstance().samgsungPay(productId, serverNo, extra);
                }else if (NorraViaUtils.getInstance().getPay_storeId().contains("onestore")) {
                    PayPlugin.getInstance().oneStorePay(productId, serverNo, extra);
                } else {
                    GooglePayUtils.INSTANCE.initGooglePay();
                    PayPlugin.getInstance().googlePay(productId, serverNo, extra);
                }
            }
        }


    }


    /**
     * Sends the pay bundle with LOGIN_PLATFORM 100052 to the content activity instead of
     * PayPlugin, with no null, under-age or duplicate checks.
     */
    public static void SDKAuBuy(String productId, String serverNo, String extra) {
        ParameterUtils.printParameter("SDKAuBuy", productId, serverNo, extra);
        status = SDKStatus.PAY;
        Bundle bundle = NorraVia.getInstance().getPayBundle(productId, serverNo, extra);
        bundle.putInt("LOGIN_PLATFORM", 100052);
        NorraVia.getInstance().startAiriActivity(bundle);
    }

    /**
     * 跳转商店
     */
    public static void SDKStore() {
        ParameterUtils.printParameter("SDKStore");
        try {
            Uri uri = Uri.parse("market://details?id=" + instance.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            instance.startActivity(goToMarket);
        } catch (Exception e) {

        }
    }

    /**
     * 事件上报
     */
    public static void SDKUserEventUpload(String strEventName, String strJson) {
        ParameterUtils.printParameter("SDKUserEventUpload", strEventName, strJson);
        // Joining with "" means a null strJson reaches the plugin as the text "null".
        NorraViaAnalyticsPlugin.getInstance().enventApplication(strEventName, "" + strJson);
    }

    /**
     * 获取Token
     *
     * @return
     */
    public static String SDKGetFirebaseToken() {
        ParameterUtils.printParameter("SDKGetFirebaseToken");
        // Firebase is initialised on demand when the host has no FirebaseApp, so the
        // FirebaseMessaging calls below have an app to work with.
        if (instance != null) {
            if (FirebaseApp.getApps(instance).isEmpty()) {
                FirebaseApp.initializeApp(instance);
            }
        }
        // Returns the cached token synchronously; the getToken task only refreshes the cache for
        // later calls. On a first run this returns the cached default while the new token is
        // saved, and the next call returns the new token.
        String token = SPUtils.getInstance().getString("fcm_token");
        try
        {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String s) {
                    // The fetched token is compared with the cached one, ignoring case, and
                    // written only when they differ.
                    if (!s.equalsIgnoreCase(token)) {
                        SPUtils.getInstance().put("fcm_token", s);
                        LogUtil.d("FirebaseToken update:" + token);
                    }

                }
            });
        } catch (Exception e)
        {
            // An exception while starting the task is logged, and the cached token is still
            // returned.
            LogUtil.d(e.getMessage());
        }

        LogUtil.d("SDKGetFirebaseToken :" + token);
        return token;
    }


    /**
     * 清理用户信息
     */
    public static void SDKClearAccount() {
        ParameterUtils.printParameter("SDKClearAccount");
        // device_token and device_uid survive the wipe: they are read before clear and written
        // back. Other keys in this store, such as DeviceUuidFactory and login_uid, are removed.
        String device_token = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("device_token", "");
        String device_uid = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("device_uid", "");
        NorraViaUtils.getInstance().getSp().clear();
        NorraViaUtils.getInstance().getSp().put("device_token", device_token);
        NorraViaUtils.getInstance().getSp().put("device_uid", device_uid);
        // Always reports success with R_CODE 0, whatever the store held.
        Map<String, Object> userinfo = new HashMap<>();
        userinfo.put("METHOD", "OnClearAccountInfoNotify");
        userinfo.put("R_CODE", 0);
        userinfo.put("R_MSG", "SUCCESS");
        ToUnityResult.getInstance().setCallbackInfo(userinfo);
    }

    public static void SDKOnResume() {
        // The host must forward its onResume. The analytics resume hooks run first, then pending
        // orders are checked for "google" or "onestore" store ids; a "samsung" id does nothing
        // here.
        ParameterUtils.printParameter("SDKOnResume");
        LogUtil.i("SDKOnResume");
        AdjustPlugin.getInstance().adjustOnResume();
        FacebookAnalyticsPlugin.getInstance().onRusume();
        if (NorraViaUtils.getInstance().getPay_storeId().contains("google")) {
            //查询所有未完成消耗的订单
            if (instance != null) {
                GooglePayUtils.INSTANCE.initGooglePay();
            }
        } else if (NorraViaUtils.getInstance().getPay_storeId().contains("onestore")) {
            //查询所有未完成消耗的订单
            if (instance != null) {
                // For "onestore" stores, OneStorePayPlugin checks orders against the host
                // Activity, and only when SDKInit has set it.
                OneStorePayPlugin.INSTANCE.checkOrder(instance);
            }
        } else if (NorraViaUtils.getInstance().getPay_storeId().contains("samsung")) {

        }
    }

    public static void SDKGetPrime(String time) {
        ParameterUtils.printParameter("SDKGetPrime", time);
        // The Prime service is initialised on every call, before the game id request with the
        // given time.
        PrimeHttpRqe.getInstance().initService();
        PrimeHttpRqe.getInstance().getGameIdJson(time);
    }


    /**
     * 充值商店通知Amazon服务器
     *
     * @param receiptId
     */
    public static void SDKNotify(String receiptId) {
        ParameterUtils.printParameter("SDKNotify", receiptId);
        // The receipt id is forwarded unchanged to AmazonStorePlugin.
        AmazonStorePlugin.getInstance().notify(receiptId);
    }


    public static void SDKOnPause() {
        ParameterUtils.printParameter("SDKOnPause");
        // Counterpart of SDKOnResume; only the Adjust pause hook runs.
        AdjustPlugin.getInstance().adjustOnPause();
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return 异性屏参数回调
     */
    public static String GetSafeAreaImpl() {
        ParameterUtils.printParameter("GetSafeAreaImpl");
        LogUtil.e(RomUtils.getRomInfo().getName());
        // Returns the safe-area string that NorraViaUtils prepared (notchToSDK runs during
        // SDKInit); the ROM name is only logged.
        return NorraViaUtils.getInstance().getNotchCallback();
    }

    /**
     * @return 获取present Uid
     */
    public static String GetPresentUID() {
        ParameterUtils.printParameter("GetPresentUID");
        // Reads login_uid from the SDK preferences, "" when absent, for example after
        // SDKClearAccount.
        return (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", "");
    }

    /**
     * @return 获取present Token
     */
    public static String GetPresentAccessToken() {
        ParameterUtils.printParameter("GetPresentAccessToken");
        return NorraViaUtils.getInstance().getAccessToken();
    }

    /**
     * @param devToken  谷歌通知token
     * @param linkID    支付时传递的订单号
     * @param appEvent  事件名
     * @param priceVaue 支付的金额
     * @param unit      本地货币单位
     * @return 服务器通知FB
     */
    public static void SDKServerToServer(String devToken, String linkID, String appEvent, String priceVaue, String unit) {
        ParameterUtils.printParameter("SDKServerToServer", devToken, linkID, appEvent, priceVaue, unit);
        // Arguments are forwarded unchanged to FacebookClient.GoogleServerToServer.
        FacebookClient.GoogleServerToServer(devToken, linkID, appEvent, priceVaue, unit);
    }

    /**
     *
     * @param errorCode
     * @return 获取Unity错误码对应的文档
     */
    public static String SDKGetErrorCode(int errorCode){
        ParameterUtils.printParameter("SDKGetErrorCode", errorCode);
        // Looks up the text for the error code in NorraViaUtils.
        return NorraViaUtils.getInstance().getCode(errorCode);
    }


    public NorraViaConnect.SDKInfoCallback getSdkInfoCallback() {
        return sdkInfoCallback;
    }

    public void setSdkInfoCallback(NorraViaConnect.SDKInfoCallback sdkInfoCallback) {
        this.sdkInfoCallback = sdkInfoCallback;
    }

    public static void QuerySkuDetails(String productsJson) {
        ParameterUtils.printParameter("QuerySkuDetails", productsJson);
        // One result map is filled and sent once per path. An empty productsJson sends it exactly
        // as querySkuDetailsResult built it, without adding R_CODE here.
        Map<String, Object> payResult = ToUnityResult.getInstance().querySkuDetailsResult();
        if (TextUtils.isEmpty(productsJson)) {
            ToUnityResult.getInstance().setCallbackInfo(payResult);
        } else {

            // productsJson must be a JSON array of product ids; the cached product list is cleared
            // before the server query.
            List<String> lists = NorraViaUtils.getInstance().getGs().fromJson(productsJson, List.class);
            NorraViaUtils.getInstance().removeProductsBeanList();
            PayHttpClient.getInstance().service_query_product(lists, new PayHttpClient.QueryCallback() {
                @Override
                public void onSuccess(List<SDKSkudetails> skuDetails) {
                    // If the server returns no products, 200120 is reported.
                    if (skuDetails != null && skuDetails.size() > 0) {
                        // productStoreIds gathers store-side ids for the billing query, while list
                        // keeps the server prices as the fallback if billing fails.
                        List<String> productStoreIds = new ArrayList<>();
                        List<Map<String, Object>> list = new ArrayList<>();

                        for (SDKSkudetails sdkSkudetails : skuDetails) {
                            productStoreIds.add(sdkSkudetails.getProductStoreId());
                            Map<String, Object> map = new HashMap<>();
                            map.put("ID", sdkSkudetails.getProductId());
                            map.put("PRICE", sdkSkudetails.getPrice());
                            map.put("CURRENCY", sdkSkudetails.getCurrency());
                            list.add(map);
                        }
                        // Non-Google stores report 200130 even when the server returned products.
                        if (NorraViaUtils.getInstance().getPay_storeId().contains("google")) {
                            // The billing client is initialised only if it does not exist yet.
                            if (BillingUtils.getInstance().googleBillingUtil == null) {
                                GooglePayUtils.INSTANCE.initGooglePay();
                            }
                            BillingUtils.getInstance().queryProduct(productStoreIds, new BillingUtils.QueryBillingCallback() {
                                @Override
                                public void onSuccess(List<ProductDetails> skudetailsList) {
                                    List<Map<String, Object>> mapList = new ArrayList<>();
                                    for (SDKSkudetails sdkSkudetails : skuDetails) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("ID", sdkSkudetails.getProductId());
                                        map.put("PRICE", sdkSkudetails.getPrice());
                                        map.put("CURRENCY", sdkSkudetails.getCurrency());
                                        // Example: a store entry formatted as "$4.99" with code
                                        // USD, whose symbol in a US locale is "$", gives PRICE
                                        // "4.99" and CURRENCY "$". Products the store did not
                                        // return keep their server values.
                                        if (skudetailsList.size() > 0) {
                                            // 用商店返回的本地化价格覆盖服务器价格
                                            for (ProductDetails productDetails : skudetailsList) {
                                                if (TextUtils.equals(sdkSkudetails.getProductStoreId(), productDetails.getProductId())) {
                                                    String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                    Currency currency = Currency.getInstance(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                                    String symbol = currency.getSymbol();
                                                    map.put("PRICE", price.replace(symbol, ""));
                                                    map.put("CURRENCY", symbol);
                                                    break;

                                                }
                                            }
                                        }
                                        mapList.add(map);
                                    }


                                    // Results keep the server's product order, because the outer
                                    // loop runs over skuDetails, not over the store list.
                                    JSONArray jsonArray = new JSONArray(mapList);
                                    payResult.put("R_CODE", 0);
                                    payResult.put("R_MSG", "success.");
                                    payResult.put("R_SKUS", jsonArray);
                                    ToUnityResult.getInstance().setCallbackInfo(payResult);
                                }

                                @Override
                                public void onFailure(int i) {
                                    // A billing failure still reports R_CODE 0, with the
                                    // unlocalised server prices from list.
                                    JSONArray jsonArray = new JSONArray(list);
                                    payResult.put("R_CODE", 0);
                                    payResult.put("R_MSG", "success.");
                                    payResult.put("R_SKUS", jsonArray);
                                    ToUnityResult.getInstance().setCallbackInfo(payResult);
                                }
                            });

                        } else {
                            payResult.put("R_CODE", 200130);
                            payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200130));
                            payResult.put("R_SKUS", "");
                            ToUnityResult.getInstance().setCallbackInfo(payResult);
                        }

                    } else {
                        payResult.put("R_CODE", 200120);
                        payResult.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200120));
                        payResult.put("R_SKUS", "");
                        ToUnityResult.getInstance().setCallbackInfo(payResult);
                    }
                }

                @Override
                public void onFailure(int retry_f) {

                }
            }, 10000);


        }
    }


    public static String QueryRemoteConfig(String key) {
        ParameterUtils.printParameter("QueryRemoteConfig", key);
        FirebaseRemoteConfig firebaseRemoteConfig = getFirebaseRemoteConfig();
        // fetchAndActivate is asynchronous, so getString reads the values already active; newly
        // fetched values show up on later calls, and an unknown key gives the library's default
        // empty string.
        firebaseRemoteConfig.fetchAndActivate();
        return firebaseRemoteConfig.getString(key);
    }

    private static FirebaseRemoteConfig getFirebaseRemoteConfig() {
        ParameterUtils.printParameter("getFirebaseRemoteConfig");
        return FirebaseRemoteConfig.getInstance();
    }


    //获取推送需要的TOKEN
    public static String getPushToken() {
        ParameterUtils.printParameter("getPushToken");
        // The same cached-token rule as SDKGetFirebaseToken applies, with null mapped to "".
        String token = SDKGetFirebaseToken();
        return token == null ? "" : token;
    }

    /**
     * 当推送消息被点击后，实现SDK内的跳转
     *
     * @param bundle
     * @return
     */

    public static void onCreate(Activity activity, Bundle bundle) {
        ParameterUtils.printParameter("onCreate", activity, bundle);
        // Reads extras from the activity's launch intent, so a push tap that started the app is
        // handled.
        if (activity != null && activity.getIntent() != null) {
            PushPlugin.getInstance().pushClick(activity, activity.getIntent().getExtras());
        }
    }

    /**
     * 当推送消息被点击后，实现SDK内的跳转
     *
     * @param intent
     * @return
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        ParameterUtils.printParameter("onNewIntent", activity, intent);
        // Handles taps that arrive while the activity already exists, using the new intent's
        // extras.
        if (intent != null) {
            PushPlugin.getInstance().pushClick(activity, intent.getExtras());
        }
    }
}
