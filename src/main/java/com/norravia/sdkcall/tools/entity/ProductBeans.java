/*
 * Holds the product catalogue answer: a result code and a list of product entries. Each entry
 * pairs the game's product id with the store's id for the same product and gives the server's
 * currency and price as text.
 */
package com.norravia.sdkcall.tools.entity;

import java.util.List;

/**
 * Answer of pay/getProducts. productId is the game's id, storeProductId the store's id of the same
 * product; price and currencyCode are the server's price.
 */
public class ProductBeans {
    private int result;
    /**
     * Stays null when the answer carries no products list, so check it before iterating.
     */
    private List<ProductsBean> products;

    public int getResult() {
        return result;
    }

    public List<ProductsBean> getProducts() {
        return products;
    }

    @Override
    public String toString() {
        return "ProductBeans{" +
                "result=" + result +
                ", products=" + products +
                '}';
    }

    /**
     * One catalogue entry. Every field is text, price included, so a caller must parse the price
     * before doing any arithmetic with it.
     */
    public static class ProductsBean {
        private String productId;
        private String storeProductId;
        private String storeId;
        private String currencyCode;
        private String price;

        public String getProductId() {
            return productId;
        }

        public String getStoreProductId() {
            return storeProductId;
        }

        public String getStoreId() {
            return storeId;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getPrice() {
            return price;
        }

        @Override
        public String toString() {
            return "ProductsBean{" +
                    "productId='" + productId + '\'' +
                    ", storeProductId='" + storeProductId + '\'' +
                    ", storeId='" + storeId + '\'' +
                    ", currencyCode='" + currencyCode + '\'' +
                    ", price='" + price + '\'' +
                    '}';
        }
    }
}
