/*
 * Builds a GET to the server's account systems and runs it lazily as a Single. get sends the path
 * with any parameters added to uriBuilder and parses the reply as JSON on the io scheduler.
 * execute sends the bare path and returns the reply text.
 */
package app.orders.net;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/** A JSON call to the server's account systems; it goes as the service's account unless authenticated is cleared. */
public class ExternalSystemsQuery {
    public final Service service;
    public final String path;
    public boolean authenticated = true;
    /** The path with the query's parameters, for get(). */
    public final Uri.Builder uriBuilder;

    public ExternalSystemsQuery(Service service, String path) {
        this.service = service;
        this.path = path;
        uriBuilder = Uri.parse(path).buildUpon();
    }

    /** The reply's JSON to the path and parameters, fetched on the io scheduler as the service's account. */
    public Single<JsonElement> get() {
        // Always sends the service, whatever authenticated says.
        return Single.fromCallable(() -> JsonParser.parseString(ServiceLocator.instance.getNetworkClient().get(uriBuilder.build().toString(), service)))
                .subscribeOn(Schedulers.io());
    }

    /** The reply's JSON text, fetched on the subscribing thread. */
    public Single<String> execute() {
        // Uses path rather than uriBuilder, so parameters added to the builder are not sent here;
        // no scheduler is set.
        return Single.fromCallable(() -> ServiceLocator.instance.getNetworkClient().get(path, authenticated ? service : null));
    }
}
