package com.example.news.app.model.requests;

import android.util.SparseArray;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.example.news.app.subscriptions.ProductIcon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/** The icons of the subscription products offered to the account (subscription/products), by product id. */
public class SubscriptionsQuery<T> implements Callable<T> {
    private final Service service;

    public SubscriptionsQuery(Service service) {
        this.service = service;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T call() throws Exception {
        JSONArray list = new JSONArray(ServiceLocator.instance.getNetworkClient().get("subscription/products", service));
        SparseArray<ProductIcon> icons = new SparseArray<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            icons.put(o.getInt("id"), new ProductIcon(o.getInt("id"), o.optString("icon")));
        }
        return (T) icons;
    }
}
