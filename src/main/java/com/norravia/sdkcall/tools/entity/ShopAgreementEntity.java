/*
 * Holds the agreement answer as a plain list of texts. The list is null when the answer carries
 * none.
 */
package com.norravia.sdkcall.tools.entity;

import java.util.List;

/**
 * Answer of other/agreement: the agreement texts.
 */
public class ShopAgreementEntity {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ShopAgreementEntity{" +
                "data=" + data +
                '}';
    }
}
