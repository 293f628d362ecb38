/*
 * Forwards SDK analytics events to Facebook App Events through a single AppEventsLogger.
 * initFacebookAnalytics creates the logger only when the Facebook SDK is ready. Every event method
 * then funnels through log, which drops the event while the logger is null. The static helpers
 * that turn game JSON and captcha results into event parameters are shared with
 * FirebaseAnalyticsPlugin.
 */
package com.norravia.sdkcall.tools.plugin.AppEvents;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.utils.LogUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends the analytics events to Facebook App Events. It works only once FacebookPlugin.init has
 * set up the Facebook SDK with the app id from the settings; before that every event is dropped.
 */
public class FacebookAnalyticsPlugin {
    private static FacebookAnalyticsPlugin instance = null;
    private AppEventsLogger logger;

    public static FacebookAnalyticsPlugin getInstance() {
        if (instance == null) {
            instance = new FacebookAnalyticsPlugin();
        }
        return instance;
    }

    /**
     * Needs both NorraVia.instance and an initialized Facebook SDK. If either is missing it
     * returns early, the logger stays null, and it can be called again later to retry.
     */
    public void initFacebookAnalytics() {
        if (NorraVia.instance == null || !FacebookSdk.isInitialized()) {
            LogUtil.e("facebook analytics: sdk not initialized");
            return;
        }
        logger = AppEventsLogger.newLogger(NorraVia.instance);
    }

    /**
     * App activation is reported only once the logger exists, so resumes before a successful init
     * are ignored.
     */
    public void onRusume() {
        if (logger != null) {
            AppEventsLogger.activateApp(NorraVia.instance.getApplication());
        }
    }

    public void loggerForLogin() {
        log(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, null);
    }

    /**
     * Returns silently, without the "dropped" log, when there is no logger. amount must be decimal
     * text such as "4.99" and currency a code Currency.getInstance accepts, such as "USD".
     * Otherwise these constructors throw and nothing is logged.
     */
    public void loggerPurchaseEventName(String amount, String orderNo, String currency) {
        if (logger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("ORDER_ID", orderNo);
        logger.logPurchase(new BigDecimal(amount), Currency.getInstance(currency), params);
    }

    public void loggerForEvent(String key, String json) {
        log(key, jsonToBundle(json));
    }

    public void retention_2d() {
        log("secondday_retention", null);
    }

    public void retention_7d() {
        log("seventhday_retention", null);
    }

    public void GTCaptcha(String errcode, String errmsg, String captcha_id, String lot_number) {
        log("behavior_check", captchaBundle(errcode, errmsg, captcha_id, lot_number));
    }

    /**
     * A null Bundle sends the event with no parameters.
     */
    private void log(String eventName, Bundle params) {
        if (logger == null) {
            LogUtil.e("facebook analytics dropped:" + eventName);
            return;
        }
        logger.logEvent(eventName, params);
    }

    /**
     * The game's event JSON as event parameters, each value as text. Text that is not a JSON
     * object gives no parameters.
     */
    static Bundle jsonToBundle(String json) {
        // Empty or null JSON gives an empty bundle, so the event is still sent without parameters.
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(json)) {
            return bundle;
        }
        try {
            // The whole text is parsed before any key is copied, so invalid JSON leaves the bundle
            // empty.
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text, so {"level":3} becomes the parameter
                // level = "3".
                bundle.putString(key, object.optString(key));
            }
        } catch (Exception e) {
            LogUtil.e("event json:" + e.getMessage());
        }
        return bundle;
    }

    /**
     * The same four keys are used for the captcha event in both the Facebook and Firebase plugins.
     */
    static Bundle captchaBundle(String errcode, String errmsg, String captcha_id, String lot_number) {
        Bundle bundle = new Bundle();
        bundle.putString("R_CODE", errcode);
        bundle.putString("R_MSG", errmsg);
        bundle.putString("captcha_id", captcha_id);
        bundle.putString("lot_number", lot_number);
        return bundle;
    }
}
