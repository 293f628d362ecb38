/*
 * Read-only holder of the identity-check answer: the call's result code, the check status and its
 * request ID. The numbers default to 0 and the ID to null until filled.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * Answer of user/kmc_info.
 */
public class CertEntity {
    private int result;
    private int kmc_status;
    private String kmc_request_id;

    public int getResult() {
        return result;
    }

    public int getKmc_status() {
        return kmc_status;
    }

    public String getKmc_request_id() {
        return kmc_request_id;
    }

    @Override
    public String toString() {
        return "CertEntity{" +
                "result=" + result +
                ", kmc_status=" + kmc_status +
                ", kmc_request_id='" + kmc_request_id + '\'' +
                '}';
    }
}
