package com.norravia.sdkcall.tools.entity;

/**
 * The au Market receipt sent to pay/confirmOrder: the signature as receiptData, the receipt as
 * receiptInfo (the same roles as Google's signature and purchase JSON).
 */
public class AuPaySuccessBean {
    private final String signature;
    private final String receipt;

    public AuPaySuccessBean(String signature, String receipt) {
        this.signature = signature;
        this.receipt = receipt;
    }

    public String getReceiptData() {
        return signature;
    }

    public String getReceiptInfo() {
        return receipt;
    }
}
