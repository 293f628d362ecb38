/*
 * Holds the e-mail account answer: a result code and the account's uid, token and account name.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * Answer of account/yostar_auth_submit: the e-mail account's uid and token.
 */
public class YostarParams {
    private int result;
    private String yostar_uid;
    private String yostar_token;
    /**
     * The account name, which UnlinkHttpClient later sends as yostar_username and shows to the
     * game as SOCAIL_NAME.
     */
    private String yostar_account;

    public int getResult() {
        return result;
    }

    public String getYostar_uid() {
        return yostar_uid;
    }

    public String getYostar_token() {
        return yostar_token;
    }

    public String getYostar_account() {
        return yostar_account;
    }

    @Override
    public String toString() {
        return "YostarParams{" +
                "result=" + result +
                ", yostar_uid='" + yostar_uid + '\'' +
                ", yostar_token='" + yostar_token + '\'' +
                ", yostar_account='" + yostar_account + '\'' +
                '}';
    }
}
