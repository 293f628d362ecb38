/*
 * Fans each analytics call out to the Adjust, Facebook and Firebase plugins, in that order. The
 * first getInstance call creates the shared instance and also calls initAdjust,
 * initFacebookAnalytics and FirebaseAnalyticsPlugin.getInstance, so Adjust is configured before
 * any event method here runs. Most event methods wrap the three calls in one try block, so an
 * exception in an earlier back end skips the later ones for that event. Numeric currency ids are
 * turned into three-letter codes by getCurrency before purchases are reported.
 */
package com.norravia.sdkcall.tools.plugin.AppEvents;

import android.text.TextUtils;

import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NorraViaAnalyticsPlugin {
    private static NorraViaAnalyticsPlugin instance =null;

    public static NorraViaAnalyticsPlugin getInstance() {
        // Back-end setup sits inside the null branch, so it runs once however often getInstance is
        // called. initAdjust catches its own failures, so a bad Adjust setup does not stop the
        // other two calls.
        if (NorraViaAnalyticsPlugin.instance == null) {
            LogUtil.e("统计模块初始化");
            NorraViaAnalyticsPlugin.instance = new  NorraViaAnalyticsPlugin();
            AdjustPlugin.getInstance().initAdjust();
            FacebookAnalyticsPlugin.getInstance().initFacebookAnalytics();
            FirebaseAnalyticsPlugin.getInstance();
        }
        return NorraViaAnalyticsPlugin.instance;
    }


    /**
     * 事件打点 创建角色上报
     */
    public  void enventLogIn() {
        LogUtil.e("event login");
        try {
            // One catch covers all three back ends, despite the Adjust wording in its log. A throw
            // from Adjust, such as a missing account_create token, skips the Facebook and Firebase
            // calls.
            AdjustPlugin.getInstance().adjustForLogin();
            FacebookAnalyticsPlugin.getInstance().loggerForLogin();
            FirebaseAnalyticsPlugin.getInstance().create();
        } catch (Exception e) {
            LogUtil.e("adjust push event login failed."+e.getMessage());
        }
    }

    /**
     *  事件打点 支付
     * @param orderNo
     * @param currencyId
     * @param amount
     */
    public void eventPurchurce(String orderNo, int currencyId, String amount ) {
        // The numeric id is mapped before any back end sees it; for example, 392 becomes "JPY".
        // The same code and the unparsed amount string go to all three back ends, and a test toast
        // is shown on every call.
        String currency = getCurrency(currencyId);
        ToastUtils.showLong("测试环境统计支付："+orderNo+"  支付单位："+currency+"  商品价格："+amount);
        try {
            AdjustPlugin.getInstance().adjustForPay(orderNo, currency, amount);
            FacebookAnalyticsPlugin.getInstance().loggerPurchaseEventName(amount, orderNo, currency);
            FirebaseAnalyticsPlugin.getInstance().purchase(orderNo, currency, amount);

        } catch (Exception e) {
            LogUtil.e("adjust push event pay failed.");
        }
    }



    /**
     *  事件打点 首次支付
     */
    public void eventFirstPurchase(String orderId, String amount,int currency, String extraData, int pur_code) {
        LogUtil.e("call first purchase.pur_code:"+pur_code);
        // Only pur_code 0 is reported; any other code returns without sending. The four fields
        // become a JSON string sent as the generic first_purchase_sdk event, so the Adjust plugin
        // turns each key into a callback parameter. There is no try here, so exceptions reach the
        // caller.
        if (pur_code==0) {
            Map<String, String> jsonData = new HashMap<>();
            jsonData.put("ORDERID", orderId);
            jsonData.put("PRICE", amount);
            jsonData.put("CURRENCY", getCurrency(currency));
            jsonData.put("EXTRADATA", extraData);
            JSONObject json = new JSONObject(jsonData);
            AdjustPlugin.getInstance().adjustEvent("first_purchase_sdk",json.toString());
            FacebookAnalyticsPlugin.getInstance().loggerForEvent("first_purchase_sdk",json.toString());
            FirebaseAnalyticsPlugin.getInstance().event("first_purchase_sdk",json.toString());
            LogUtil.e("call first purchase finsh");
        }
    }


    public void retention_2d() {
        LogUtil.e("call retention_2d 次日留存");
        try {
            AdjustPlugin.getInstance().retention_2d();
            FacebookAnalyticsPlugin.getInstance().retention_2d();
            FirebaseAnalyticsPlugin.getInstance().retention_2d();
        } catch (Exception e) {
            LogUtil.e("failed retention_2d "+e.getMessage());
        }
    }
    public void retention_7d() {
        LogUtil.e("call retention_7d 七日留存");
        try {
            AdjustPlugin.getInstance().retention_7d();
            FacebookAnalyticsPlugin.getInstance().retention_7d();
            FirebaseAnalyticsPlugin.getInstance().retention_7d();
        } catch (Exception e) {
            LogUtil.e("failed retention_7d "+e.getMessage());
        }
    }
    public void GTCaptcha(String errcode,String errmsg,String captcha_id,String lot_number) {
        LogUtil.e("call GTCaptcha 极验认证错误");
        try {
            AdjustPlugin.getInstance().GTCaptcha(errcode, errmsg, captcha_id, lot_number);
            FacebookAnalyticsPlugin.getInstance().GTCaptcha(errcode, errmsg, captcha_id, lot_number);
            FirebaseAnalyticsPlugin.getInstance().GTCaptcha(errcode, errmsg, captcha_id, lot_number);
        } catch (Exception e) {
            LogUtil.e("failed GTCaptcha "+e.getMessage());
        }
    }
    public void check_order_failed(String orderId,String channelOrderId,String errerMsg) {
        // Packs the three order fields into JSON and reports them as a ysdk_err event through
        // sdk_failed.
        Map<String, String> jsonData = new HashMap<String, String>();
        jsonData.put("ORDER_ID", orderId);
        jsonData.put("CHANNEL_ORDER_ID", channelOrderId);
        jsonData.put("ERROR_MSG", errerMsg);
        JSONObject json = new JSONObject(jsonData);
        sdk_failed(json.toString());
    }
    public void sdk_failed(String extraData) {
        LogUtil.e("call ysdk_err:");
        // Sends the given JSON text under the fixed key ysdk_err to all three back ends with no
        // try block. The Adjust plugin sends nothing when getEventId has no token for that key.
        AdjustPlugin.getInstance().adjustEvent("ysdk_err",extraData);
        FacebookAnalyticsPlugin.getInstance().loggerForEvent("ysdk_err",extraData);
        FirebaseAnalyticsPlugin.getInstance().event("ysdk_err",extraData);
        LogUtil.e("call ysdk_err");
    }
    /**
     * 事件打点
     * @param keyValue
     * @param valueJson
     */
    public void enventApplication(String keyValue, String valueJson) {
        // The toast shows the key, its resolved token and the payload before anything is sent. The
        // same key and JSON then go to all three back ends.
        ToastUtils.showLong("测试环境测试打点数据："+keyValue+",对应的Token："+NorraViaUtils.getInstance().getEventId(keyValue)+"\n打点内容："+valueJson);
        try {
            AdjustPlugin.getInstance().adjustEvent(keyValue, valueJson);
            FacebookAnalyticsPlugin.getInstance().loggerForEvent(keyValue, valueJson);
            FirebaseAnalyticsPlugin.getInstance().event(keyValue, valueJson);
        } catch (Exception e) {
            LogUtil.e("adjust push event "+keyValue+" failed.");
        }
    }

    /**
     * 推送Token
     * @param token
     */
    public void pushToken(String token) {
        LogUtil.e("push token");
        // Empty tokens are dropped here, and the token goes to Adjust only;
        // AiHelpPlugin.setFcmPushToken handles support push separately.
        if (TextUtils.isEmpty(token)) {
            return ;
        }
        AdjustPlugin.getInstance().adjustPushToken(token);
    }
    public  String getCurrency(int currencyId) {
    	// Maps ISO 4217 numeric codes: 840 to USD, 392 to JPY, 156 to CNY and 410 to KRW. Any
    	// other id, such as 978, falls back to "CNY".
    	if(currencyId==840) {
    		return "USD";
    	}else if(currencyId==392) {
    		return "JPY";
    	}else if(currencyId==156) {
    		return "CNY";
    	}else if(currencyId==410) {
    		return "KRW";
    	}else {

    		return "CNY";
    	}
    }

}
