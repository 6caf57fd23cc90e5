/*
 * Consumer for ServiceSelectedEvent. It adds the event's service to the ServiceManager's list if
 * the service is absent, and signals a change only when it actually adds one.
 */
package app.orders;

import app.core.events.ServiceSelectedEvent;
import io.reactivex.functions.Consumer;

public final class ServiceAddedListener implements Consumer {
    public final ServiceManager serviceManager;

    public ServiceAddedListener(ServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }

    public final void accept(Object obj) {
        ServiceSelectedEvent serviceSelectedEvent = (ServiceSelectedEvent) obj;
        if (serviceSelectedEvent.service != null) {
            boolean contains;
            // The check and the add share one lock, so two events for the same service cannot both
            // add it; onServicesChanged runs after the lock is released.
            synchronized (serviceManager.services) {
                contains = serviceManager.services.contains(serviceSelectedEvent.service);
                if (!contains) {
                    serviceManager.services.add(serviceSelectedEvent.service);
                }
            }
            if (!contains) {
                serviceManager.onServicesChanged();
            }
        }
        // refresh runs on every event, including a null service or one already in the list.
        serviceManager.refresh();
    }
}
