/*
 * Holds the survey answer: a numeric result code and the survey URL as text. The fields are
 * read-only.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * Answer of user/survey_wjx.
 */
public class SurveyEntity {
    private int result;
    private String wj_url;

    public int getResult() {
        return result;
    }

    public String getWj_url() {
        return wj_url;
    }

    @Override
    public String toString() {
        return "SurveyEntity{" +
                "result=" + result +
                ", wj_url='" + wj_url + '\'' +
                '}';
    }
}
