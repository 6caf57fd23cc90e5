/*
 * Holds shared RxJava predicates for bus events; FILTER drops account-selection events whose
 * service is null.
 */
package reader.app.core.common.ui.flow.actions;

import app.core.events.ServiceSelectedEvent;
import io.reactivex.functions.Predicate;

public final class Filters {
    /** Only a selection of an account counts. */
    public static final Predicate<ServiceSelectedEvent> FILTER = event -> event.service != null;

    private Filters() {
    }
}
