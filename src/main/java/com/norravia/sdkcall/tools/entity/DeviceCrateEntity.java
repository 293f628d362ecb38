package com.norravia.sdkcall.tools.entity;

/**
 * Answer of user/create and of most account, link and order calls (only result is read by most).
 */
public class DeviceCrateEntity {
    private int result;
    private String uid;
    private String token;
    private int isNew;
    private String purch_cnt;

    public int getResult() {
        return result;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getPurch_cnt() {
        return purch_cnt;
    }

    @Override
    public String toString() {
        return "DeviceCrateEntity{" +
                "result=" + result +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", isNew=" + isNew +
                ", purch_cnt='" + purch_cnt + '\'' +
                '}';
    }
}
