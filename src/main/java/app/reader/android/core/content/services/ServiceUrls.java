/*
 * imageServer ignores its service. fromCallable defers reading the network client's base URL until
 * subscription, so each subscriber reads it at that moment.
 */
package app.reader.android.core.content.services;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;

import io.reactivex.Single;

public class ServiceUrls {
    /** The server of the service's pictures: the news server's. */
    public static Single<String> imageServer(Service service) {
        return Single.fromCallable(() -> ServiceLocator.instance.getNetworkClient().getBaseUrl());
    }
}
