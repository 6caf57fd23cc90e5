/*
 * Holds the product icons for the subscription screens and is built only through fromIcons.
 */
package com.example.news.app.subscriptions;

import android.util.SparseArray;

import app.news.android.core.catalog.ProductIcon;

/** What the subscription screens show of the products: their icons (none until they are loaded). */
public class SubscriptionRouter {
    public final SparseArray<ProductIcon> icons;

    private SubscriptionRouter(SparseArray<ProductIcon> icons) {
        this.icons = icons;
    }

    public static SubscriptionRouter fromIcons(SparseArray<ProductIcon> icons) {
        // A null array becomes an empty one, so icons is never null. A given array is kept as it
        // is, not copied.
        return new SubscriptionRouter(icons != null ? icons : new SparseArray<>());
    }
}
