package com.norravia.sdkcall.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.norravia.sdkcall.App;
import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.NorraViaConnect;
import com.norravia.sdkcall.tools.entity.AiriLoginEntity;
import com.norravia.sdkcall.tools.entity.GTCaptchaEntity;
import com.norravia.sdkcall.tools.entity.InitParams;
import com.norravia.sdkcall.tools.entity.LoginResult;
import com.norravia.sdkcall.tools.entity.ProductBeans;
import com.norravia.sdkcall.tools.entity.SDKSkudetails;
import com.norravia.sdkcall.tools.entity.YostarParams;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's state: the settings of the init answer, the store id and base URL, the login state of
 * this run, the product list, and the preferences file "norravia_shared" (getSp). Settings that
 * NorraVia reads by name: LOCATION ("ja", "kr", ...), CUSTOMER_SERVICE_URL (a web page instead of
 * AIHelp) and AGREEMENT_VERSION (the agreement the user must accept).
 */
public class NorraViaUtils {

    private static NorraViaUtils instance;

    private final Gson gs = new Gson();
    private SharedPreferencesHelper sp;
    private Context spContext;
    private boolean newDevice;
    private boolean initEurope;
    private int logEnable;
    private String pay_storeId = "";
    private String baseUrl;
    private Map<String, Object> initParams = new HashMap<>();
    private Map<String, Object> settingMap;
    private Map adjustEventTokens;
    private InitParams.SettingsBean.DETECTIONADDRESS detectionAddress;
    private GTCaptchaEntity gtCaptchaEntity;
    private int loginPlatfrom;
    private int linkPlatfrom;
    private LoginResult loginResult;
    private AiriLoginEntity loginEntity;
    private YostarParams yostarParams;
    private Result<TwitterSession> twitterResult;
    private com.facebook.login.LoginResult facebookResult;
    private List<ProductBeans.ProductsBean> productsBeanList;
    private Map<String, Object> storeSkudetails;
    private String gsID;
    private String notchCallback;
    private NorraViaConnect.SDKForceLinkGooglePlayGames sdkForceLinkGooglePlayGames;
    private NorraViaConnect.SDKForceUnlinkGooglePlayGames sdkForceUnlinkGooglePlayGames;

    public static NorraViaUtils getInstance() {
        if (instance == null) {
            instance = new NorraViaUtils();
        }
        return instance;
    }

    /**
     * "norravia_shared" of the running application: it is read before SDKInit sets its own helper
     * on the same file.
     */
    public SharedPreferencesHelper getSp() {
        Context context = App.getContext();
        if (sp == null || spContext != context) {
            sp = new SharedPreferencesHelper(context, "norravia_shared");
            spContext = context;
        }
        return sp;
    }

    public void setSp(SharedPreferencesHelper sp) {
        this.sp = sp;
        spContext = App.getContext();
    }

    public Gson getGs() {
        return gs;
    }

    /**
     * The game's debug flag turns the logs on until the server's app_debug decides.
     */
    public void setLogger(boolean isShowDebugLog) {
        LogUtil.OPEN_LOG = isShowDebugLog;
        LogUtil.DEBUG = isShowDebugLog;
        com.norravia.sdkcall.volley.LogTool.OPEN_LOG = isShowDebugLog;
    }

    public void setLogEnable(int logEnable) {
        this.logEnable = logEnable;
    }

    public void setInitEurope(boolean initEurope) {
        this.initEurope = initEurope;
    }

    public void setNewDevice(boolean newDevice) {
        this.newDevice = newDevice;
    }

    /**
     * ISCAN_BIND_GUEST of the login notify: 1 when the game started this run as a first login on
     * the device (SDKInit's isNewDevice).
     */
    public int isNewAccount() {
        return newDevice ? 1 : 0;
    }

    /**
     * Updates the device's security provider through Play services where they are present.
     */
    public void installGooglePlayServicesProvider(Activity activity) {
        try {
            ProviderInstaller.installIfNeeded(activity);
        } catch (Exception e) {
            LogUtil.e("installGooglePlayServicesProvider:" + e);
        }
    }

    public void setPay_storeId(String pay_storeId) {
        this.pay_storeId = pay_storeId == null ? "" : pay_storeId;
    }

    /**
     * The store id SDKInit was given, "" before init.
     */
    public String getPay_storeId() {
        return pay_storeId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setSettingMap(Map<String, Object> settingMap) {
        this.settingMap = settingMap;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    /**
     * The "settings" object of the init answer as Gson reads it (numbers are Double, objects
     * Map); empty before init.
     */
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    private String setting(String key) {
        Object value = initParams == null ? null : initParams.get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    public void setADJUST_EVENTTOKENS(Map adjustEventTokens) {
        this.adjustEventTokens = adjustEventTokens;
    }

    public Map getAdjustEventTokens() {
        return adjustEventTokens;
    }

    /**
     * The Adjust token of a game event, "" when the settings have none.
     */
    public String getEventId(String eventKey) {
        Object token = adjustEventTokens == null ? null : adjustEventTokens.get(eventKey);
        return token == null ? "" : token.toString();
    }

    public void setDetectionAddress(String json) {
        detectionAddress = gs.fromJson(json, InitParams.SettingsBean.DETECTIONADDRESS.class);
    }

    public InitParams.SettingsBean.DETECTIONADDRESS getDetectionAddress() {
        return detectionAddress;
    }

    public void setGTCaptchaEntity(GTCaptchaEntity gtCaptchaEntity) {
        this.gtCaptchaEntity = gtCaptchaEntity;
    }

    public GTCaptchaEntity getGTCaptchaEntity() {
        return gtCaptchaEntity;
    }

    /**
     * Settings LOCATION, "" when absent.
     */
    public String getLoacation() {
        return setting("LOCATION");
    }

    /**
     * Settings CUSTOMER_SERVICE_URL; empty means AIHelp.
     */
    public String getCustomrService() {
        return setting("CUSTOMER_SERVICE_URL");
    }

    /**
     * The agreement texts are served at app/agreement of the SDK's server.
     */
    public String getAgreementUrl() {
        return baseUrl + "app/agreement";
    }

    /**
     * Settings AGREEMENT_VERSION: the version the user is asked to accept.
     */
    public String getAgentVersion() {
        return setting("AGREEMENT_VERSION");
    }

    /**
     * The agreement version the user accepted (pref "agreement_version").
     */
    public String getSpAgreementVersion() {
        return (String) getSp().getSharedPreference("agreement_version", "");
    }

    public void confirmAgreement() {
        getSp().put("agreement_version", getAgentVersion());
    }

    public void rejectAgreement() {
        getSp().remove("agreement_version");
    }

    /**
     * True until the user confirms the under-age agreement (pref "under_age_agreement").
     */
    public boolean getUnder() {
        return (Integer) getSp().getSharedPreference("under_age_agreement", 1) == 1;
    }

    public void putUnderAgeAgreementInt(boolean under) {
        getSp().put("under_age_agreement", under ? 1 : 0);
    }

    public void setLoginPlatfrom(int loginPlatfrom) {
        this.loginPlatfrom = loginPlatfrom;
    }

    public int getLoginPlatfrom() {
        return loginPlatfrom;
    }

    /**
     * The platform of the last successful login is the cached login's platform (pref
     * "login_platform", 0 = device).
     */
    public void setLoginSuccessPlatfrom(int platfrom) {
        getSp().put("login_platform", platfrom);
    }

    public int getSuccessPlatfrom() {
        return (Integer) getSp().getSharedPreference("login_platform", 0);
    }

    public void setLinkPlatfrom(int linkPlatfrom) {
        this.linkPlatfrom = linkPlatfrom;
    }

    public int getLinkPlatfrom() {
        return linkPlatfrom;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    /**
     * The last user/login answer of this run; an empty one before any login.
     */
    public LoginResult getLoginResult() {
        if (loginResult == null) {
            loginResult = new LoginResult();
        }
        return loginResult;
    }

    public String getAccessToken() {
        return getLoginResult().getAccessToken();
    }

    /**
     * The game hands over a newer access token for the uid.
     */
    public void updateToken(String token, String uid) {
        getLoginResult().setAccessToken(token);
        getSp().put("login_uid", uid);
    }

    public String getYostarName() {
        return getLoginResult().getYostar_username();
    }

    public void setLoginEntity(AiriLoginEntity loginEntity) {
        this.loginEntity = loginEntity;
    }

    public AiriLoginEntity getLoginEntity() {
        return loginEntity;
    }

    public void setYostarParams(YostarParams yostarParams) {
        this.yostarParams = yostarParams;
    }

    public YostarParams getYostarParams() {
        return yostarParams;
    }

    public void setTwitterResult(Result<TwitterSession> twitterResult) {
        this.twitterResult = twitterResult;
    }

    public Result<TwitterSession> getTwitterResult() {
        return twitterResult;
    }

    public void setFacebookResult(com.facebook.login.LoginResult facebookResult) {
        this.facebookResult = facebookResult;
    }

    public com.facebook.login.LoginResult getFacebookResult() {
        return facebookResult;
    }

    public String getDeviceUid() {
        return (String) getSp().getSharedPreference("device_uid", "");
    }

    public String getDeviceToken() {
        return (String) getSp().getSharedPreference("device_token", "");
    }

    public void setSDKForceLinkGooglePlayGames(NorraViaConnect.SDKForceLinkGooglePlayGames callback) {
        sdkForceLinkGooglePlayGames = callback;
    }

    public NorraViaConnect.SDKForceLinkGooglePlayGames getSDKForceLinkGooglePlayGames() {
        return sdkForceLinkGooglePlayGames;
    }

    public void setSDKForceUnlinkGooglePlayGames(NorraViaConnect.SDKForceUnlinkGooglePlayGames callback) {
        sdkForceUnlinkGooglePlayGames = callback;
    }

    public NorraViaConnect.SDKForceUnlinkGooglePlayGames getSDKForceUnlinkGooglePlayGames() {
        return sdkForceUnlinkGooglePlayGames;
    }

    public String getCode(int code) {
        return AiriErrorUtils.getInstance().getErrorInfo(code);
    }

    public void setProductsBeanList(List<ProductBeans.ProductsBean> productsBeanList) {
        this.productsBeanList = productsBeanList;
    }

    public List<ProductBeans.ProductsBean> getProductsBeanList() {
        return productsBeanList;
    }

    public void removeProductsBeanList() {
        productsBeanList = null;
        storeSkudetails = null;
    }

    /**
     * Builds the price table from the product list: SDKSkudetails by the game's product id.
     */
    public void initProductSkuDetail() {
        storeSkudetails = new HashMap<>();
        if (productsBeanList == null) {
            return;
        }
        for (ProductBeans.ProductsBean bean : productsBeanList) {
            SDKSkudetails skudetails = new SDKSkudetails();
            skudetails.setProductId(bean.getProductId());
            skudetails.setProductStoreId(bean.getStoreProductId());
            skudetails.setStore_id(bean.getStoreId());
            skudetails.setCurrency(bean.getCurrencyCode());
            skudetails.setPrice(bean.getPrice());
            storeSkudetails.put(bean.getProductId(), skudetails);
        }
    }

    public Map<String, Object> getStoreSkudetails() {
        return storeSkudetails;
    }

    /**
     * The product of the game's product id, or null.
     */
    public ProductBeans.ProductsBean getAuProductbean(String productId) {
        if (productsBeanList != null) {
            for (ProductBeans.ProductsBean bean : productsBeanList) {
                if (TextUtils.equals(bean.getProductId(), productId)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * The store's id of the game's product id; the id itself when the list does not have it.
     */
    public String getGoogleStoreProductID(String productId) {
        ProductBeans.ProductsBean bean = getAuProductbean(productId);
        return bean == null ? productId : bean.getStoreProductId();
    }

    public void setGsID(String gsID) {
        this.gsID = gsID;
    }

    public String getGsID() {
        return gsID;
    }

    public String getAppVersion() {
        try {
            Context context = App.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Seconds since the epoch.
     */
    public String getTimesTamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * yyyyMMdd plus days, as yyyyMMdd; "" for an empty or unreadable date.
     */
    public String getDayTime(String yyyyMMdd, int days) {
        if (TextUtils.isEmpty(yyyyMMdd)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(yyyyMMdd));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    public boolean checkAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A meta-data value of the application's manifest entry as text, "" when absent.
     */
    public String getApplicationMateData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMetaDataOfApplicaiton(String key) {
        return getInstance().getApplicationMateData(App.getContext(), key);
    }

    /**
     * Records the safe area of the game's window, once the window is on screen.
     */
    public void notchToSDK() {
        final Activity activity = NorraVia.instance;
        if (activity == null) {
            notchCallback = notchText(null);
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        notchCallback = notchText(decor);
        if (!decor.isAttachedToWindow()) {
            decor.post(new Runnable() {
                @Override
                public void run() {
                    notchCallback = notchText(decor);
                }
            });
        }
    }

    /**
     * The safe area as JSON: NOTCH 1 when the screen has a cutout, and the cutout's LEFT, TOP, RIGHT
     * and BOTTOM insets in pixels.
     */
    public String getNotchCallback() {
        if (notchCallback == null) {
            notchToSDK();
        }
        return notchCallback;
    }

    private static String notchText(View decor) {
        Map<String, Integer> notch = new HashMap<>();
        DisplayCutout cutout = null;
        if (decor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = decor.getRootWindowInsets();
            cutout = insets == null ? null : insets.getDisplayCutout();
        }
        notch.put("NOTCH", cutout == null ? 0 : 1);
        notch.put("LEFT", cutout == null ? 0 : cutout.getSafeInsetLeft());
        notch.put("TOP", cutout == null ? 0 : cutout.getSafeInsetTop());
        notch.put("RIGHT", cutout == null ? 0 : cutout.getSafeInsetRight());
        notch.put("BOTTOM", cutout == null ? 0 : cutout.getSafeInsetBottom());
        return GsonUtils.gsonToString(notch);
    }
}
