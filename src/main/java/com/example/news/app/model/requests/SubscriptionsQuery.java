/*
 * Wraps a catalog load for the service as a Callable.
 */
package com.example.news.app.model.requests;

import com.evsanor.pressreader.android.core.Service;

import java.util.concurrent.Callable;

import app.news.android.core.catalog.CatalogLoader;

/** The icons of the products (the catalog's titles) that the account's subscription plans show, by position. */
public class SubscriptionsQuery<T> implements Callable<T> {
    private final Service service;

    public SubscriptionsQuery(Service service) {
        this.service = service;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T call() throws Exception {
        // The cast is unchecked, so a caller who picks the wrong T finds out only through a
        // ClassCastException where the result is used.
        return (T) CatalogLoader.load(service, false).call();
    }
}
