package com.norravia.sdkcall.tools.entity;

import java.util.List;

/**
 * Answer of the agreement URL: the agreement texts.
 */
public class AgreementEntity {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AgreementEntity{" +
                "data=" + data +
                '}';
    }
}
