/*
 * Wraps the Adjust SDK for the app's analytics. initAdjust reads settings from the init-parameter
 * map held by NorraViaUtils, builds an AdjustConfig with logging listeners and starts the SDK. The
 * other methods build AdjustEvents from event tokens looked up through NorraViaUtils and send them
 * with Adjust.trackEvent. One shared instance comes from getInstance, and
 * NorraViaAnalyticsPlugin.getInstance calls initAdjust when it first creates itself. The
 * isInitAdjust flag gates only the pause, resume and push-token calls; the event methods send
 * whether or not it is set. Every event carries NorraVia's user id as the AIRI_UID callback
 * parameter.
 */
package com.norravia.sdkcall.tools.plugin.AppEvents;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.utils.ToastUtils;

import java.util.Map;
import java.util.Set;

public class AdjustPlugin {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AdjustPlugin instance;
    /**
     * True only after initAdjust ran without an exception and found an app id that is neither
     * empty nor "none". Only adjustOnPause, adjustOnResume and adjustPushToken read it.
     */
    private boolean isInitAdjust =false;

    public static AdjustPlugin getInstance(){
        if (instance == null) {
            instance = new AdjustPlugin();
        }
        return instance;
    }


    public void initAdjust() {
        try {
            // ADJUST_ISDEBUG is read through its string form and parsed as a double, so both 1 and
            // 1.0 select the sandbox environment and any other number selects production. A
            // missing key makes toString throw, which lands in the catch and leaves the plugin
            // uninitialised.
            double isDebug = Double.parseDouble(NorraViaUtils.getInstance().getInitParams().get("ADJUST_ISDEBUG").toString());
            final String environment = (isDebug==1) ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
            isInitAdjust=true;
            // The flag is cleared for an empty or "none" app id, but configuration and
            // Adjust.onCreate still run in that case.
            String APPID = (String) NorraViaUtils.getInstance().getInitParams().get("ADJUST_APPID");
            if (TextUtils.isEmpty(APPID)) {
                isInitAdjust=false;
            } else if (APPID.equals("none")) {
                isInitAdjust=false;
            }
            AdjustConfig config = new AdjustConfig(NorraVia.instance, (String) NorraViaUtils.getInstance().getInitParams().get("ADJUST_APPID"), environment);

            // Verbose logging is set in both sandbox and production.
            config.setLogLevel(LogLevel.VERBOSE);
            // The three listeners only log what the SDK reports; nothing else in this class reacts
            // to attribution or tracking results.
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                    LogUtil.i("Adjust:setOnAttributionChangedListener: "+adjustAttribution.toString());
                }
            });
            config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                    LogUtil.i("Adjust:onFinishedEventTrackingFailed: "+eventFailureResponseData.eventToken+"  "+eventFailureResponseData.toString());
                }
            });
            config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                    LogUtil.i("Adjust:onFinishedEventTrackingSucceeded: "+eventSuccessResponseData.eventToken+"  "+eventSuccessResponseData.toString());
                }
            });

            // The optional app_adjust_init_script entry is a nested map whose "android" map holds
            // five numeric strings for setAppSecret. A missing "android" map or a value that is
            // not a long throws before Adjust.onCreate is reached, so the SDK is not started and
            // the catch clears the flag.
            if(NorraViaUtils.getInstance().getInitParams().containsKey("app_adjust_init_script")){
                Map<String,Map<String,String>> initScript = (Map)NorraViaUtils.getInstance().getInitParams().get("app_adjust_init_script");
                Map<String,String> androidScript = initScript.get("android");

                String secretId = androidScript.get("secretId");
                String info1 = androidScript.get("info1");
                String info2 = androidScript.get("info2");
                String info3 = androidScript.get("info3");
                String info4 = androidScript.get("info4");

                config.setAppSecret(Long.parseLong(secretId),Long.parseLong(info1),Long.parseLong(info2),Long.parseLong(info3),Long.parseLong(info4));
            }
            config.setSendInBackground(true);//在后台是否发送统计数据
            // The Facebook app id from the same parameters is forwarded only when the key exists
            // and its value is non-empty.
            if(NorraViaUtils.getInstance().getInitParams().containsKey("FACEBOOK_APPID")){
                String fbappid = (String)NorraViaUtils.getInstance().getInitParams().get("FACEBOOK_APPID");
                if(!TextUtils.isEmpty(fbappid)){
                    config.setFbAppId(fbappid);
                }
            }
            // The config is complete at this point and is handed to the SDK here.
            Adjust.onCreate(config);
            // 获取 Google 广告 ID
            Adjust.getGoogleAdId(NorraVia.instance, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    LogUtil.e("Adjust:"+googleAdId);
                    // Runs when the SDK reports the ad id. Prepending an empty string stores a
                    // null id as the text "null" rather than as null.
                    NorraViaUtils.getInstance().setGsID(""+googleAdId);
                }
            });
        } catch (Exception e) {
            // Any failure during setup, including a missing or malformed parameter, leaves the
            // gated lifecycle and push-token calls disabled.
            isInitAdjust=false;
            LogUtil.e("adjust init failed: " + e);
        }
    }



    public void adjustOnPause() {
        // Pause and resume reach the SDK only when initialisation succeeded; otherwise both calls
        // do nothing.
        if(isInitAdjust) {
            LogUtil.e("adjustOnPause");
            Adjust.onPause();
        }
    }
    public void adjustOnResume() {
        if(isInitAdjust) {
            LogUtil.e("adjustOnResume");
            Adjust.onResume();
        }
    }
    /**
     * 推送Token
     * @param token
     */
    public void adjustPushToken(String token) {
        // Skipped when initialisation failed. NorraViaAnalyticsPlugin.pushToken drops empty tokens
        // before calling this.
        if(isInitAdjust) {
            LogUtil.e("adjustPushToken");
            Adjust.setPushToken(token, NorraVia.instance);
        }
    }
    /**
     * 登录
     */
    public void adjustForLogin() {
        // This does not check isInitAdjust. The token comes from the account_create entry of the
        // token map, and a missing entry throws from toString, which
        // NorraViaAnalyticsPlugin.enventLogIn catches.
        ToastUtils.showLong("测试环境统计创建:"+NorraVia.getInstance().getAiriUid());
        LogUtil.e("adjustForLogin:UID:" + NorraVia.getInstance().getAiriUid());
        String accountCreatEvent = NorraViaUtils.getInstance().getAdjustEventTokens().get("account_create").toString();
        AdjustEvent adjustEvent = new AdjustEvent(accountCreatEvent);
        adjustEvent.addCallbackParameter("AIRI_UID", NorraVia.getInstance().getAiriUid());
        Adjust.trackEvent(adjustEvent);
    }
    /**
     * 次日留存打点
     */
    public void retention_2d(){
        // A missing secondday_retention token throws from toString, and
        // NorraViaAnalyticsPlugin.retention_2d catches it.
        String evt = NorraViaUtils.getInstance().getAdjustEventTokens().get("secondday_retention").toString();
        AdjustEvent adjustEvent = new AdjustEvent(evt);
        adjustEvent.addCallbackParameter("AIRI_UID", NorraVia.getInstance().getAiriUid());
        Adjust.trackEvent(adjustEvent);
    }
    /**
     * 七日留存打点
     */
    public void retention_7d(){
        // Same pattern as retention_2d, but under the seventhday_retention token.
        String evt = NorraViaUtils.getInstance().getAdjustEventTokens().get("seventhday_retention").toString();
        AdjustEvent adjustEvent = new AdjustEvent(evt);
        adjustEvent.addCallbackParameter("AIRI_UID", NorraVia.getInstance().getAiriUid());
        Adjust.trackEvent(adjustEvent);
    }
    /**
     * 极验验证失败打点
     *
     */
    public void GTCaptcha(String errcode,String errmsg,String captcha_id,String lot_number){
        // Sends the failure code, message, captcha id and lot number as four callback parameters
        // next to AIRI_UID, under the behavior_check token.
        String evt = NorraViaUtils.getInstance().getAdjustEventTokens().get("behavior_check").toString();
        AdjustEvent adjustEvent = new AdjustEvent(evt);
        adjustEvent.addCallbackParameter("AIRI_UID", NorraVia.getInstance().getAiriUid());
        adjustEvent.addCallbackParameter("R_CODE", errcode);
        adjustEvent.addCallbackParameter("R_MSG", errmsg);
        adjustEvent.addCallbackParameter("captcha_id", captcha_id);
        adjustEvent.addCallbackParameter("lot_number", lot_number);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 支付
     * @param orderNo
     * @param currency
     * @param amount
     */
    public void adjustForPay(String orderNo, String currency, String amount ) {
        String pur = NorraViaUtils.getInstance().getAdjustEventTokens().get("purchase").toString();
        AdjustEvent pay = new AdjustEvent(pur);
        pay.addCallbackParameter("AIRI_UID", NorraVia.getInstance().getAiriUid());
        pay.addCallbackParameter("ORDER_ID", orderNo);
        // The amount string is parsed as a double, so "4.99" with "USD" records 4.99 USD. A
        // non-numeric amount throws before trackEvent, so nothing is sent. The order number is
        // sent both as a callback parameter and as the SDK order id.
        pay.setRevenue(Double.parseDouble(amount), currency);
        pay.setOrderId(orderNo);
        Adjust.trackEvent(pay);
    }

    /**
     * 事件打点
     * @param keyValue
     * @param valueJson
     */
    public void adjustEvent(String keyValue, String valueJson) {
        // The token comes from getEventId for the given key. An empty result means the key has no
        // Adjust event, and the method then sends nothing.
        String adjustToken = NorraViaUtils.getInstance().getEventId(keyValue);
        if (!TextUtils.isEmpty(adjustToken)) {
            AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
            adjustEvent.addCallbackParameter("AIRI_UID", NorraVia.getInstance().getAiriUid());
            // Each key of the JSON object becomes a callback parameter, with its value as text (a
            // number, boolean or nested value as written in the JSON). Every event also carries AIRI_UID.
            if (!TextUtils.isEmpty(valueJson)) {
                // Parsing with the shared Gson instance into JsonElement values keeps nested
                // objects intact; for example, {"a":1} yields "a"="1". Malformed JSON throws from
                // fromJson, so nothing is tracked.
                Map<String,JsonElement> jsonkv = NorraViaUtils.getInstance().getGs().fromJson(valueJson, new TypeToken<Map<String,JsonElement>>(){}.getType());
                LogUtil.e("adjust:"+jsonkv.toString());
                Set<String> set = jsonkv.keySet();
                for (String k : set) {
                    JsonElement v = jsonkv.get(k);
                    adjustEvent.addCallbackParameter(k, v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
            LogUtil.e("adjust: event:"+keyValue);
            Adjust.trackEvent(adjustEvent);
        }
    }




}
