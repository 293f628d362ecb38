package com.norravia.sdkcall.tools.entity;

/**
 * The local record of a Google order (DBUtils): the store sku it was created for, the server
 * order id and the game's extra data.
 */
public class SkuDatas {
    private String skuId;
    private String extraData;
    private String orderId;
    private String accessToken;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "SkuDatas{" +
                "skuId='" + skuId + '\'' +
                ", extraData='" + extraData + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }
}
