/*
 * Loads the current account's purchases and publishes them on two subjects, one for products and
 * one for bundles. refresh marks both Loading and requests on the io scheduler; loaded then parses
 * the reply and sets both to Success, and a failed request sets both to Error. Both start Empty,
 * so subscribers always get a state at once.
 */
package app.reader.shared.core.data.catalog.repository;

import com.evsanor.pressreader.android.core.catalog.bundles.Bundle;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.reader.shared.core.data.Resource;
import com.example.news.app.model.products.ProductItem;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

/** The bundles and products that the current account bought, from the server. */
public class BundleRepository {
    public final BehaviorSubject<Resource<List<ProductItem>>> productsSubject = BehaviorSubject.createDefault(new Resource.Empty<>());
    public final BehaviorSubject<Resource<List<Bundle>>> bundlesSubject = BehaviorSubject.createDefault(new Resource.Empty<>());

    public void refresh() {
        // Loading keeps the last data so views can show the old lists during the refresh; getValue
        // is never null here, since both subjects start Empty.
        productsSubject.onNext(new Resource.Loading<>(productsSubject.getValue().getData(), true, 0));
        bundlesSubject.onNext(new Resource.Loading<>(bundlesSubject.getValue().getData(), true, 0));
        // Asks as whichever account is current when refresh runs.
        Single.fromCallable(() -> JsonParser.parseString(ServiceLocator.instance.getNetworkClient().get("account/purchases",
                        ServiceLocator.instance.getServiceManager().getCurrentService())).getAsJsonObject())
                .subscribeOn(Schedulers.io())
                .subscribe(this::loaded, e -> {
                    // The error carries null data, dropping the lists that Loading kept.
                    productsSubject.onNext(new Resource.Error<>(null, e));
                    bundlesSubject.onNext(new Resource.Error<>(null, e));
                });
    }

    /**
     * Parses bundles, then products, and publishes nothing until both are parsed.
     */
    private void loaded(JsonObject purchases) throws org.json.JSONException {
        List<Bundle> bundles = new ArrayList<>();
        for (JsonElement e : purchases.getAsJsonArray("bundles")) {
            Bundle bundle = new Bundle();
            // Each bundle needs an id and a titles array; without either, the parse fails.
            bundle.id = e.getAsJsonObject().get("id").getAsLong();
            for (JsonElement cid : e.getAsJsonObject().getAsJsonArray("titles")) {
                bundle.titles.add(cid.getAsString());
            }
            bundles.add(bundle);
        }
        List<ProductItem> products = new ArrayList<>();
        for (JsonElement e : purchases.getAsJsonArray("products")) {
            // Each product is turned back into text and parsed again as an org.json object, the
            // form ProductItem takes.
            products.add(new ProductItem(new org.json.JSONObject(e.toString())));
        }
        // Products go out before bundles, so a subscriber to both can briefly see new products
        // with the old bundles.
        productsSubject.onNext(new Resource.Success<>(products));
        bundlesSubject.onNext(new Resource.Success<>(bundles));
    }
}
