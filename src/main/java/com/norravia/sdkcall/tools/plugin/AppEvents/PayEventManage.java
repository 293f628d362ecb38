package com.norravia.sdkcall.tools.plugin.AppEvents;

import com.norravia.sdkcall.tools.utils.LogUtil;

import java.util.Currency;

/**
 * Turns a confirmed purchase into the analytics purchase events: every purchase, and the first
 * purchase of the account (purchase count 1).
 */
public class PayEventManage {

    public static void addPayEvent(PayEvent payEvent) {
        // The analytics take the ISO 4217 numeric code ("840"); a letter code ("USD") is turned
        // into it.
        int currency = 0;
        try {
            currency = Integer.parseInt(payEvent.getCurrencyCode());
        } catch (Exception e) {
            try {
                currency = Currency.getInstance(payEvent.getCurrencyCode()).getNumericCode();
            } catch (Throwable unknown) {
                LogUtil.e("pay event currency:" + payEvent.getCurrencyCode());
            }
        }
        NorraViaAnalyticsPlugin.getInstance().eventPurchurce(payEvent.getOrderId(), currency, payEvent.getPrice());
        try {
            // pur_code 0 marks the account's first purchase.
            NorraViaAnalyticsPlugin.getInstance().eventFirstPurchase(payEvent.getOrderId(), payEvent.getPrice(), currency,
                    payEvent.getExtraData(), payEvent.getPurchCnt() - 1);
        } catch (Exception e) {
            LogUtil.e("first purchase event failed." + e.getMessage());
        }
    }
}
