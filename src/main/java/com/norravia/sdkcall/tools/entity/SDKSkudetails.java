/*
 * Carries one store product's details and normalises some of them on read. The currency getter
 * turns a numeric code string into a three-letter code, the price getter returns a canonical
 * decimal string, and the store id getter never returns null.
 */
package com.norravia.sdkcall.tools.entity;

import android.text.TextUtils;

import java.math.BigDecimal;

public class SDKSkudetails {
    //货币类型    "840"=>" USD ",美元; //  "392"=>" JPY",日元;  //"156"=>" CNY",人民币; //"410"=>" KRW",韩元
    private String currency;
    private String price;
    private String store_id;
    private String productStoreId;
    private String productId;

    public String getCurrency() {
        // Parsing failures, including a null or non-numeric string such as "abc", are caught and
        // fall back to 840, which getCurrencyWithID turns into "USD".
        try {
            return getCurrencyWithID(Integer.parseInt(currency));
        } catch (Throwable e) {
            return getCurrencyWithID(840);
        }
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        // A null or empty price is written back into the field as "0", so this getter changes
        // state; a non-numeric price still makes new BigDecimal throw NumberFormatException, which
        // is not caught here.
        if (TextUtils.isEmpty(price)) {
            price = "0";
        }
        // BigDecimal.toString keeps the scale, so "1.50" comes back as "1.50", not "1.5".
        return new BigDecimal(price).toString();
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStore_id() {
        // Null is replaced by "" and stored back, so this getter never returns null.
        if (TextUtils.isEmpty(store_id)) {
            store_id = "";
        }
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getProductStoreId() {
        return productStoreId;
    }

    public void setProductStoreId(String productStoreId) {
        this.productStoreId = productStoreId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * A code not listed here, for example 978, falls through to "CNY". An unparsable string in
     * getCurrency yields "USD" instead, so the two fallbacks differ.
     */
    public String getCurrencyWithID(int getCurrencyId) {
        if (getCurrencyId == 840) {
            return "USD";
        }
        if (getCurrencyId == 392) {
            return "JPY";
        }
        if (getCurrencyId == 156) {
            return "CNY";
        }
        if (getCurrencyId == 410) {
            return "KRW";
        }
        return "CNY";
    }
}
