/*
 * Holds one login answer as flat fields: the account ID and tokens, the IDs and user names of each
 * linked platform, and the timing of account deletion. Only accessToken and birth can be changed
 * after the object is filled. Every other value comes from the answer, so an absent key leaves its
 * int or long at 0, its boolean false and its string null.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * Answer of user/login, user/pgs_login and user/destroy. NorraViaUtils keeps the last successful
 * one; birth starts empty so a login result before any login still has one.
 */
public class LoginResult {
    private int result;
    private String uid;
    private String token;
    private String accessToken;
    private int kr_kmc_status;
    private boolean show_migrate_page;
    private String pgs_username;
    private String pgs_userid;
    private String facebook_uid;
    private String facebook_username;
    private String twitter_id;
    private String twitter_username;
    private String google_id;
    private String google_username;
    private String yostar_uid;
    private String yostar_username;
    private String amazon_userid;
    private String amazon_username;
    private String transcode;
    /**
     * Channel.getIndex turns this into the game's number: "samsung" gives 3, while an unknown or
     * null id gives 0, because equals against null is false for every channel.
     */
    private String channelId;
    /**
     * Starts as "" rather than null, so reading it before any login still gives a string; setBirth
     * accepts any value, null included.
     */
    private String birth = "";
    /**
     * Kept as a String while current_timestamp_ms is a long, so comparing the two needs this one
     * parsed first.
     */
    private String reborn_before_ms;
    private long current_timestamp_ms;
    private int user_destroy_wait_days;
    private int has_cool_days;

    public int getResult() {
        return result;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * One of only two setters; the stored token can be replaced without changing the rest of the
     * result.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getKr_kmc_status() {
        return kr_kmc_status;
    }

    public boolean isShow_migrate_page() {
        return show_migrate_page;
    }

    public String getPgs_username() {
        return pgs_username;
    }

    public String getPgs_userid() {
        return pgs_userid;
    }

    public String getFacebook_uid() {
        return facebook_uid;
    }

    public String getFacebook_username() {
        return facebook_username;
    }

    public String getTwitter_id() {
        return twitter_id;
    }

    public String getTwitter_username() {
        return twitter_username;
    }

    public String getGoogle_id() {
        return google_id;
    }

    public String getGoogle_username() {
        return google_username;
    }

    public String getYostar_uid() {
        return yostar_uid;
    }

    public String getYostar_username() {
        return yostar_username;
    }

    public String getAmazon_userid() {
        return amazon_userid;
    }

    public String getAmazon_username() {
        return amazon_username;
    }

    public String getTranscode() {
        return transcode;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getReborn_before_ms() {
        return reborn_before_ms;
    }

    public long getCurrent_timestamp_ms() {
        return current_timestamp_ms;
    }

    public int getUser_destroy_wait_days() {
        return user_destroy_wait_days;
    }

    /**
     * Returns an int, not a boolean, despite the is prefix, so callers compare it as a number.
     */
    public int isHas_cool_days() {
        return has_cool_days;
    }

    /**
     * Prints the user names and pgs_userid but leaves out token, accessToken, transcode,
     * facebook_uid, twitter_id, google_id, yostar_uid and amazon_userid.
     */
    @Override
    public String toString() {
        return "LoginResult{" +
                "result=" + result +
                ", uid='" + uid + '\'' +
                ", kr_kmc_status=" + kr_kmc_status +
                ", show_migrate_page=" + show_migrate_page +
                ", pgs_username='" + pgs_username + '\'' +
                ", pgs_userid='" + pgs_userid + '\'' +
                ", facebook_username='" + facebook_username + '\'' +
                ", twitter_username='" + twitter_username + '\'' +
                ", google_username='" + google_username + '\'' +
                ", yostar_username='" + yostar_username + '\'' +
                ", amazon_username='" + amazon_username + '\'' +
                ", channelId='" + channelId + '\'' +
                ", birth='" + birth + '\'' +
                ", reborn_before_ms='" + reborn_before_ms + '\'' +
                ", current_timestamp_ms=" + current_timestamp_ms +
                ", user_destroy_wait_days=" + user_destroy_wait_days +
                ", has_cool_days=" + has_cool_days +
                '}';
    }
}
