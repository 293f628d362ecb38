/*
 * Keeps the signed-in account's id, its linked third-party login values and the current login
 * platform index. It saves them to and loads them from a key-value store reached through
 * NorraViaUtils. Saving writes every field under a fixed key; loading reads the same keys back
 * into an instance. Unlinking clears one platform and picks the next platform from whatever links
 * remain. The stored key for the platform is spelled "login_platform", while the field is spelled
 * login_platfrom.
 */
package com.norravia.sdkcall.tools.entity;

import android.text.TextUtils;

import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;

public class LoginCache {

    public String login_uid;
    public String login_facebook;
    public String login_twitter;
    public String login_google;
    public String login_yostar;
    public String login_amazon;
    /**
     * Holds a Platform index, or 10 for the amazon login, which has no Platform entry.
     */
    public int login_platfrom;

    /**
     * Deletes every stored login key before rewriting them all through save.
     */
    public void loginSave() {
        NorraViaUtils.getInstance().getSp().remove("login_uid");
        NorraViaUtils.getInstance().getSp().remove("login_platform");
        NorraViaUtils.getInstance().getSp().remove("login_facebook");
        NorraViaUtils.getInstance().getSp().remove("login_twitter");
        NorraViaUtils.getInstance().getSp().remove("login_yostar");
        NorraViaUtils.getInstance().getSp().remove("login_google");
        NorraViaUtils.getInstance().getSp().remove("login_amazon");
        save();
    }

    public void save() {
        NorraViaUtils.getInstance().getSp().put("login_uid", login_uid);
        // Pushes the platform into NorraViaUtils as well as the store, so both stay in step after
        // each save.
        NorraViaUtils.getInstance().setLoginPlatfrom(login_platfrom);
        NorraViaUtils.getInstance().getSp().put("login_platform", login_platfrom);
        NorraViaUtils.getInstance().getSp().put("login_facebook", login_facebook);
        NorraViaUtils.getInstance().getSp().put("login_twitter", login_twitter);
        NorraViaUtils.getInstance().getSp().put("login_yostar", login_yostar);
        NorraViaUtils.getInstance().getSp().put("login_google", login_google);
        NorraViaUtils.getInstance().getSp().put("login_amazon", login_amazon);
    }

    /**
     * Throws NullPointerException if login_uid is null. When the account id equals the device id,
     * the stored device identity keys are dropped.
     */
    public void checkGeust() {
        if (login_uid.equals(NorraViaUtils.getInstance().getDeviceUid())) {
            removeGuest();
        }
    }

    private void removeGuest() {
        NorraViaUtils.getInstance().getSp().remove("device_uid");
        NorraViaUtils.getInstance().getSp().remove("device_token");
    }

    @Override
    public String toString() {
        return "LoginCache{" +
                "login_uid='" + login_uid + '\'' +
                ", login_platfrom='" + login_platfrom + '\'' +
                ", login_facebook='" + login_facebook + '\'' +
                ", login_twitter='" + login_twitter + '\'' +
                ", login_yostar='" + login_yostar + '\'' +
                ", login_google='" + login_google + '\'' +
                ", login_amazon='" + login_amazon + '\'' +
                '}';
    }

    /**
     * The new platform is chosen from the links left after clearing, in a fixed order. For
     * example, unlink(3) with login_google set and login_yostar empty clears facebook and sets
     * platform 5. With no links left it falls back to DEVICE, which is 0. Because removePlatfrom
     * already saves, the store is written twice.
     */
    public void unlink(int platform) {
        removePlatfrom(platform);
        if (!TextUtils.isEmpty(login_yostar)) {
            login_platfrom = Platform.YOSTAR.getIndex();
        } else if (!TextUtils.isEmpty(login_google)) {
            login_platfrom = Platform.GOOGLE.getIndex();
        } else if (!TextUtils.isEmpty(login_twitter)) {
            login_platfrom = Platform.TWITTER.getIndex();
        } else if (!TextUtils.isEmpty(login_facebook)) {
            login_platfrom = Platform.FACEBOOK.getIndex();
        } else if (!TextUtils.isEmpty(login_amazon)) {
            // 10 is the Amazon login platform, which has no Platform entry
            login_platfrom = 10;
        } else {
            login_platfrom = Platform.DEVICE.getIndex();
        }
        NorraViaUtils.getInstance().setLoginPlatfrom(login_platfrom);
        this.save();
    }

    /**
     * An index that matches none of the branches clears nothing, but the fields are still written
     * back.
     */
    public void removePlatfrom(int platform) {
        if (platform == Platform.FACEBOOK.getIndex()) {
            this.login_facebook = "";
        } else if (platform == Platform.TWITTER.getIndex()) {
            this.login_twitter = "";
        } else if (platform == Platform.YOSTAR.getIndex()) {
            this.login_yostar = "";
        } else if (platform == Platform.GOOGLE.getIndex()) {
            this.login_google = "";
        } else if (platform == 10) {
            this.login_amazon = "";
        }
        this.save();
    }

    /**
     * Returns null when "login_token" is empty. Otherwise it fills and returns a new instance
     * rather than this one, so this instance's fields stay as they were.
     */
    public LoginCache getCache() {
        String token = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_token", "");
        if (TextUtils.isEmpty(token)) {
            return null;
        } else {
            LoginCache lc = new LoginCache();
            lc.getLoginCache(lc);
            LogUtil.e(lc.toString());
            return lc;
        }
    }

    /**
     * Fills the given object and returns that same object. The casts assume each key was saved
     * with the matching type; an int stored under "login_platform" comes back as Integer. A
     * missing platform key defaults to DEVICE, which is 0.
     */
    public LoginCache getLoginCache(LoginCache cache) {
        cache.login_yostar = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_yostar", "");
        cache.login_platfrom = (Integer) NorraViaUtils.getInstance().getSp().getSharedPreference("login_platform", Platform.DEVICE.getIndex());
        cache.login_facebook = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_facebook", "");
        cache.login_twitter = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_twitter", "");
        cache.login_uid = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", "");
        cache.login_google = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_google", "");
        cache.login_amazon = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_amazon", "");
        LogUtil.e(cache.toString());
        return cache;
    }
}
