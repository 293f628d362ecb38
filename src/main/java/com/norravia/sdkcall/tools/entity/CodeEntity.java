/*
 * Holds the error-text table as a list of code and message pairs, each printed by
 * DataBean.toString as "code:message". The whole entity then logs as, for example, data=[1:first,
 * 2:second].
 */
package com.norravia.sdkcall.tools.entity;

import java.util.List;

/**
 * Answer of app/getCode: the error texts, one per code ("codestr" is the code as text).
 */
public class CodeEntity {
    private int result;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public List<DataBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CodeEntity{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }

    public static class DataBean {
        /**
         * The code stays a String, so the table's codes are never parsed into numbers here.
         */
        private String codestr;
        private String codemessage;

        public String getCodestr() {
            return codestr;
        }

        public String getCodemessage() {
            return codemessage;
        }

        @Override
        public String toString() {
            return codestr + ":" + codemessage;
        }
    }
}
