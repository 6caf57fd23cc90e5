/*
 * Consumer for ServiceEvent removals. It removes the service from the list under the list's lock,
 * calls onServicesChanged only if something was removed, and then refreshes.
 */
package app.orders;

import app.news.android.base.orders.events.ServiceEvent;
import io.reactivex.functions.Consumer;

public final class ServiceRemovedListener implements Consumer {
    public final ServiceManager serviceManager;

    public ServiceRemovedListener(ServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }

    public final void accept(Object obj) {
        ServiceEvent serviceEvent = (ServiceEvent) obj;
        // A null service does nothing at all, not even refresh, unlike ServiceAddedListener.
        if (serviceEvent.service != null) {
            boolean remove;
            synchronized (serviceManager.services) {
                remove = serviceManager.services.remove(serviceEvent.service);
            }
            if (remove) {
                serviceManager.onServicesChanged();
            }
            serviceManager.refresh();
        }
    }
}
