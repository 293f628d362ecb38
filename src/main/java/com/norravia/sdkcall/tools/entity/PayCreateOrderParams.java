/*
 * Holds the order-creation answer: a numeric result code, plus the new order's id and its creation
 * time, both kept as text. The fields have no setters.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * Answer of pay/createOrder.
 */
public class PayCreateOrderParams {
    private int result;
    private String orderId;
    private String createTime;

    public int getResult() {
        return result;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        return "PayCreateOrderParams{" +
                "result=" + result +
                ", orderId='" + orderId + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
