// Stand-in for ONE store IAP v17's ProductDetail (com.onestore.iap.api): a catalogue entry.
package com.onestore.iap.api;

public class ProductDetail {
    private final String productId;
    private final String price;

    public ProductDetail(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
