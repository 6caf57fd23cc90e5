package com.example.news.app.subscriptions;

/** The icon of a subscription product, by the product's id. */
public class ProductIcon {
    public final int productId;
    public final String url;

    public ProductIcon(int productId, String url) {
        this.productId = productId;
        this.url = url;
    }
}
