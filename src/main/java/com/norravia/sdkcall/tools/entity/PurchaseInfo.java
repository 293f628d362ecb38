/*
 * Holds an order id and extra data, and turns a given instance into JSON with the shared Gson
 * object from NorraViaUtils.
 */
package com.norravia.sdkcall.tools.entity;

import com.norravia.sdkcall.tools.utils.NorraViaUtils;

public class PurchaseInfo {
    private String ORDERID;
    private String EXTRADATA;

    public PurchaseInfo(String ORDERID, String EXTRADATA) {
        this.ORDERID = ORDERID;
        this.EXTRADATA = EXTRADATA;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "EXTRADATA='" + EXTRADATA + '\'' +
                ", ORDERID='" + ORDERID + '\'' +
                '}';
    }

    /**
     * The developer-named accessors read and write ORDERID and EXTRADATA, whose names become the
     * JSON keys under Gson's default naming.
     */
    public String getDevelopOrderId() {
        return ORDERID;
    }

    public void setDevelopOrderId(String developOrderId) {
        this.ORDERID = developOrderId;
    }

    public String getDevelopExtraData() {
        return EXTRADATA;
    }

    public void setDevelopExtraData(String developExtraData) {
        this.EXTRADATA = developExtraData;
    }

    /**
     * Serializes the argument, not this instance. Pass this to get this object's own JSON.
     */
    public String getPurchaseInfo(PurchaseInfo info) {
        return NorraViaUtils.getInstance().getGs().toJson(info);
    }
}
