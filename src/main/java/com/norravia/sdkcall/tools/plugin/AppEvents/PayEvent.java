package com.norravia.sdkcall.tools.plugin.AppEvents;

/**
 * One purchase the server confirmed: order, the game's extra data, the product's currency code
 * (ISO 4217 numeric, e.g. "840") and price, and the account's purchase count including this one.
 */
public class PayEvent {
    private final String orderId;
    private final String extraData;
    private final String currencyCode;
    private final String price;
    private final int purchCnt;

    public PayEvent(String orderId, String extraData, String currencyCode, String price, int purchCnt) {
        this.orderId = orderId;
        this.extraData = extraData;
        this.currencyCode = currencyCode;
        this.price = price;
        this.purchCnt = purchCnt;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPrice() {
        return price;
    }

    public int getPurchCnt() {
        return purchCnt;
    }
}
