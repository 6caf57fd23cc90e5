package com.android.billingclient.api;

/** Stand-in (see BillingClient): a purchase that the store made, by its order id. */
public final class Purchase {
    private final String orderId;
    private final String sku;

    /**
     * Takes its fields directly, unlike the library's Purchase, which parses purchase JSON and a
     * signature.
     */
    public Purchase(String orderId, String sku) {
        this.orderId = orderId;
        this.sku = sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }
}
