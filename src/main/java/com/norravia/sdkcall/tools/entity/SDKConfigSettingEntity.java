/*
 * Holds SDK configuration that Gson reads from JSON. Each field is bound to a JSON key through
 * @SerializedName, so the key strings decide what is read and written, not the Java field names.
 * The class has no logic: each getter returns the stored value unchanged and each setter replaces
 * it, with no checks or defaults. Numbers and flags use Integer and Boolean rather than int and
 * boolean. A key missing from the JSON therefore leaves its field null instead of 0 or false, and
 * callers that unbox these values must handle null first.
 */
package com.norravia.sdkcall.tools.entity;

import com.google.gson.annotations.SerializedName;

public class SDKConfigSettingEntity {
    /**
     * The annotation string must match the JSON key exactly, case included; a key spelled
     * "releaseUrl" would not bind, and this field would stay null.
     */
    @SerializedName("ReleaseURL")
    private String releaseURL;
    @SerializedName("TestURL")
    private String testURL;
    @SerializedName("SDK_URL_LB")
    private String sDK_URL_LB;
    @SerializedName("SDK_URL")
    private String sDK_URL;
    @SerializedName("IdfaTip")
    private String idfaTip;
    @SerializedName("PayStoreID")
    private Integer payStoreID;
    /**
     * Boolean rather than boolean, so callers see three states: true, false, or null when the key
     * is absent.
     */
    @SerializedName("IsSandbox")
    private Boolean isSandbox;
    @SerializedName("IsShowDebugLog")
    private Boolean isShowDebugLog;
    /**
     * No range is enforced; whatever integer the JSON holds is stored as is.
     */
    @SerializedName("Environment")
    private Integer environment;
    /**
     * Only the annotation ties this field to the "VERSION" key, so the field can be renamed safely
     * as long as the annotation string stays the same.
     */
    @SerializedName("VERSION")
    private String vERSION;

    @SerializedName("FBAppID")
    private String fBAppID;
    @SerializedName("TWKey")
    private String tWKey;
    @SerializedName("HS_AndroidAppID")
    private String hS_AndroidAppID;
    @SerializedName("HS_IOSAppID")
    private String hS_IOSAppID;
    @SerializedName("HS_Domain")
    private String hS_Domain;
    @SerializedName("HS_ApiKey")
    private String hS_ApiKey;

    //HS_NeedSdCardPermiss
    @SerializedName("HS_NeedSdCardPermiss")
    private Boolean hS_NeedSdCardPermiss;
    //Amazon_ApiKey
    @SerializedName("Amazon_ApiKey")
    private String amazon_ApiKey;

    //OneStore_PublicKey
    @SerializedName("OneStore_PublicKey")
    private String oneStore_PublicKey;

    /**
     * Returns null until Gson fills the field from "VERSION" or setVERSION is called; there is no
     * default.
     */
    public String getVERSION() {
        return vERSION;
    }

    public void setVERSION(String vERSION) {
        this.vERSION = vERSION;
    }

    public Integer getEnvironment() {
        return environment;
    }

    public void setEnvironment(Integer environment) {
        this.environment = environment;
    }

    /**
     * Returns the wrapper itself, and using it directly in a condition unboxes it, which throws
     * when the key was absent.
     */
    public Boolean getIsShowDebugLog() {
        return isShowDebugLog;
    }

    public void setIsShowDebugLog(Boolean isShowDebugLog) {
        this.isShowDebugLog = isShowDebugLog;
    }


    public String getTestURL() {
        return testURL;
    }

    public void setTestURL(String testURL) {
        this.testURL = testURL;
    }

    public String getReleaseURL() {
        return releaseURL;
    }

    public void setReleaseURL(String releaseURL) {
        this.releaseURL = releaseURL;
    }

    public String getSDK_URL() {
        return sDK_URL;
    }

    public void setSDK_URL(String sDK_URL) {
        this.sDK_URL = sDK_URL;
    }

    public String getSDK_URL_LB() {
        return sDK_URL_LB;
    }

    public void setSDK_URL_LB(String sDK_URL_LB) {
        this.sDK_URL_LB = sDK_URL_LB;
    }

    public Integer getPayStoreID() {
        return payStoreID;
    }

    public void setPayStoreID(Integer payStoreID) {
        this.payStoreID = payStoreID;
    }

    public String getIdfaTip() {
        return idfaTip;
    }

    public void setIdfaTip(String idfaTip) {
        this.idfaTip = idfaTip;
    }

    public Boolean getIsSandbox() {
        return isSandbox;
    }

    public void setIsSandbox(Boolean isSandbox) {
        this.isSandbox = isSandbox;
    }

    public String getFBAppID() {
        return fBAppID;
    }

    public void setFBAppID(String fBAppID) {
        this.fBAppID = fBAppID;
    }

    public String getTWKey() {
        return tWKey;
    }

    public void setTWKey(String tWKey) {
        this.tWKey = tWKey;
    }

    public String getHS_ApiKey() {
        return hS_ApiKey;
    }

    public void setHS_ApiKey(String hS_ApiKey) {
        this.hS_ApiKey = hS_ApiKey;
    }

    public String getHS_Domain() {
        return hS_Domain;
    }

    public void setHS_Domain(String hS_Domain) {
        this.hS_Domain = hS_Domain;
    }

    public String getHS_AndroidAppID() {
        return hS_AndroidAppID;
    }

    public void setHS_AndroidAppID(String hS_AndroidAppID) {
        this.hS_AndroidAppID = hS_AndroidAppID;
    }

    public String getHS_IOSAppID() {
        return hS_IOSAppID;
    }

    public void setHS_IOSAppID(String hS_IOSAppID) {
        this.hS_IOSAppID = hS_IOSAppID;
    }

    public Boolean getHS_NeedSdCardPermiss() {
        return hS_NeedSdCardPermiss;
    }

    public void setHS_NeedSdCardPermiss(Boolean hS_NeedSdCardPermiss) {
        this.hS_NeedSdCardPermiss = hS_NeedSdCardPermiss;
    }

    public String getAmazon_ApiKey() {
        return amazon_ApiKey;
    }

    public void setAmazon_ApiKey(String amazon_ApiKey) {
        this.amazon_ApiKey = amazon_ApiKey;
    }

    public String getOneStore_PublicKey() {
        return oneStore_PublicKey;
    }

    public void setOneStore_PublicKey(String oneStore_PublicKey) {
        this.oneStore_PublicKey = oneStore_PublicKey;
    }

    /**
     * These fields are declared after the accessors, but Gson binds fields by reflection whatever
     * their position, so these two keys are read like the others.
     */
    @SerializedName("CSEmailDesc")
    private String cSEmailDesc;
    @SerializedName("CSWebDesc")
    private String cSWebDesc;

    public String getCSEmailDesc() {
        return cSEmailDesc;
    }

    public void setCSEmailDesc(String cSEmailDesc) {
        this.cSEmailDesc = cSEmailDesc;
    }

    public String getCSWebDesc() {
        return cSWebDesc;
    }

    public void setCSWebDesc(String cSWebDesc) {
        this.cSWebDesc = cSWebDesc;
    }

}
