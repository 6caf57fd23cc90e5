package app.orders.net;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;

import io.reactivex.Single;

/** A JSON call to the server's account systems; it goes as the service's account unless authenticated is cleared. */
public class ExternalSystemsQuery {
    public final Service service;
    public final String path;
    public boolean authenticated = true;

    public ExternalSystemsQuery(Service service, String path) {
        this.service = service;
        this.path = path;
    }

    /** The reply's JSON text, fetched on the subscribing thread. */
    public Single<String> execute() {
        return Single.fromCallable(() -> ServiceLocator.instance.getNetworkClient().get(path, authenticated ? service : null));
    }
}
