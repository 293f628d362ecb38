/*
 * A plain mutable record of one logged-in user: ToUnityResult fills it through the setters, and
 * readers get back the user ID and the per-platform user names. Strings start null and flags false
 * until a setter runs, so a reader sees null for any platform name that was never set.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * The logged-in user as ToUnityResult records it with each login notify (kept in NorraViaUtils
 * for customer service).
 */
public class AiriLoginEntity {
    /**
     * Stored by its setter but not readable through this class.
     */
    private String accessToken;
    private String airiUID;
    /**
     * Both flags stay false until their setters are called, and neither is exposed by a getter
     * here.
     */
    private boolean canBindGuest;
    private String facebook_username;
    private String twitter_username;
    private String yostar_username;
    private String google_username;
    private boolean virtual;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAiriUID() {
        return airiUID;
    }

    public void setAiriUID(String airiUID) {
        this.airiUID = airiUID;
    }

    public void setCanBindGuest(boolean canBindGuest) {
        this.canBindGuest = canBindGuest;
    }

    public String getFacebook_username() {
        return facebook_username;
    }

    public void setFacebook_username(String facebook_username) {
        this.facebook_username = facebook_username;
    }

    public String getTwitter_username() {
        return twitter_username;
    }

    public void setTwitter_username(String twitter_username) {
        this.twitter_username = twitter_username;
    }

    public String getYostar_username() {
        return yostar_username;
    }

    public void setYostar_username(String yostar_username) {
        this.yostar_username = yostar_username;
    }

    public String getGoogle_username() {
        return google_username;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }
}
