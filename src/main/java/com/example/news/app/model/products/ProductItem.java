/*
 * Reads one held product from an org.json object into an id, a name and description pair, and an
 * optional renewal date.
 */
package com.example.news.app.model.products;

import org.json.JSONObject;

import java.util.Date;

/** A product (bundle) that an account holds, as the news server lists it; autoRenewDate is null when it does not renew. */
public class ProductItem {
    public final String id;
    public final Product product = new Product();
    public final Date autoRenewDate;

    public ProductItem(JSONObject o) {
        id = o.optString("id");
        product.name = o.optString("name");
        product.description = o.optString("description");
        long renew = o.optLong("autoRenewDate");
        // optLong gives 0 for a missing key, so a missing or non-positive time means no renewal.
        // Any other value is taken as epoch milliseconds.
        autoRenewDate = renew > 0 ? new Date(renew) : null;
    }

    public static class Product {
        public String name;
        public String description;
    }
}
