/*
 * Forwards SDK analytics events to Firebase Analytics. A single FirebaseAnalytics instance is
 * created on the first getInstance call, and every method builds an event name and optional Bundle
 * and passes them to log. Event parameters come from FacebookAnalyticsPlugin's shared helpers, so
 * both plugins send the same parameter keys.
 */
package com.norravia.sdkcall.tools.plugin.AppEvents;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.utils.LogUtil;

/**
 * Sends the analytics events, and the events that remote config switches on, to Firebase
 * Analytics. Creating the instance is its init, so NorraVia.instance must be set first.
 */
public class FirebaseAnalyticsPlugin {
    private static FirebaseAnalyticsPlugin instance = null;
    private final FirebaseAnalytics firebaseAnalytics;

    private FirebaseAnalyticsPlugin() {
        // Created on first use. A later change to NorraVia.instance is not picked up, because the
        // instance is kept for the plugin's lifetime.
        firebaseAnalytics = FirebaseAnalytics.getInstance(NorraVia.instance);
    }

    public static FirebaseAnalyticsPlugin getInstance() {
        if (instance == null) {
            instance = new FirebaseAnalyticsPlugin();
        }
        return instance;
    }

    public void create() {
        log("sign_up", null);
    }

    public void purchase(String orderNo, String currency, String amount) {
        Bundle params = new Bundle();
        params.putString("transaction_id", orderNo);
        params.putString("currency", currency);
        try {
            // The amount "4.99" becomes the value 4.99. If the amount does not parse, the purchase
            // is still sent, only without a value parameter.
            params.putDouble("value", Double.parseDouble(amount));
        } catch (Exception e) {
            LogUtil.e("firebase purchase amount:" + amount);
        }
        log("purchase", params);
    }

    public void event(String key, String json) {
        log(key, FacebookAnalyticsPlugin.jsonToBundle(json));
    }

    public void retention_2d() {
        log("secondday_retention", null);
    }

    public void retention_7d() {
        log("seventhday_retention", null);
    }

    public void GTCaptcha(String errcode, String errmsg, String captcha_id, String lot_number) {
        log("behavior_check", FacebookAnalyticsPlugin.captchaBundle(errcode, errmsg, captcha_id, lot_number));
    }

    public void remoteConfigEvent(String eventName) {
        // The remote config's event name is passed on unchanged and sent with no parameters.
        log(eventName, null);
    }

    private void log(String eventName, Bundle params) {
        LogUtil.d("firebase event:" + eventName);
        // Every event is written to the debug log before it is sent, including events with no
        // parameters.
        firebaseAnalytics.logEvent(eventName, params);
    }
}
