/*
 * Passes only service-selection events that carry a non-null service, so a consumer placed after
 * this filter never gets a null service.
 */
package app.reader.shared.core.reading.flow;

import app.core.events.ServiceSelectedEvent;
import io.reactivex.functions.Predicate;

/** Only the choice of an account counts, not a sign-out. */
public final class ServiceSelectedFilter implements Predicate<ServiceSelectedEvent> {
    public static final ServiceSelectedFilter INSTANCE = new ServiceSelectedFilter();

    @Override
    public boolean test(ServiceSelectedEvent event) {
        return event.service != null;
    }
}
