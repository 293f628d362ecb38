/*
 * Holds the migration-code request answer: a result code and the code itself as text. There are no
 * setters, so both values are read-only.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * Answer of user/transcode_request: the migration code.
 */
public class TanscodeRequestParams {
    private int result;
    private String transcode;

    public int getResult() {
        return result;
    }

    public String getTranscode() {
        return transcode;
    }

    @Override
    public String toString() {
        return "TanscodeRequestParams{" +
                "result=" + result +
                ", transcode='" + transcode + '\'' +
                '}';
    }
}
