/*
 * Holds the answer's result code, user ID, token and new-account flag. The ints default to 0 and
 * the strings to null until filled, and toString prints all four for logging.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * Answer of the create-login and re-link calls.
 */
public class CreateLoginParams {
    private int result;
    private String uid;
    private String token;
    private int isNew;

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

    @Override
    public String toString() {
        return "CreateLoginParams{" +
                "result=" + result +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", isNew=" + isNew +
                '}';
    }
}
