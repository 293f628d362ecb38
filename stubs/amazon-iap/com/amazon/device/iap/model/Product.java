// Stand-in for the Amazon Appstore SDK's Product (com.amazon.device.iap.model): a catalogue entry.
package com.amazon.device.iap.model;

public class Product {
    private final String sku;
    private final ProductType productType;

    public Product(String sku, ProductType productType) {
        this.sku = sku;
        this.productType = productType;
    }

    @Override
    public String toString() {
        return "{sku " + sku + ", " + productType + "}";
    }
}
