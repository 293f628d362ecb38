/*
 * Carries the five strings of a passed captcha unchanged. Nothing here checks or converts them, so
 * gen_time stays text and is never read as a time.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * The captcha's success answer, sent along with user/login.
 */
public class GTCaptchaEntity {
    private String captcha_id;
    private String lot_number;
    private String pass_token;
    private String gen_time;
    private String captcha_output;

    public String getCaptcha_id() {
        return captcha_id;
    }

    public String getLot_number() {
        return lot_number;
    }

    public String getPass_token() {
        return pass_token;
    }

    public String getGen_time() {
        return gen_time;
    }

    public String getCaptcha_output() {
        return captcha_output;
    }

    /**
     * Prints every field in quotes, so a field that was never filled appears as captcha_id='null'
     * rather than being left out.
     */
    @Override
    public String toString() {
        return "GTCaptchaEntity{" +
                "captcha_id='" + captcha_id + '\'' +
                ", lot_number='" + lot_number + '\'' +
                ", pass_token='" + pass_token + '\'' +
                ", gen_time='" + gen_time + '\'' +
                ", captcha_output='" + captcha_output + '\'' +
                '}';
    }
}
