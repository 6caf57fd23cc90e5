/*
 * Lets through only ServiceSelectedEvents whose service is a registered user with the same name as
 * the service on the fragment's issues response.
 */
package app.payment;

import app.core.events.ServiceSelectedEvent;
import io.reactivex.functions.Predicate;

/** A sign-in for the payment: a registered account of the issue's service. */
public final class ServiceEventFilter implements Predicate<ServiceSelectedEvent> {
    private final PaymentOptionsFragment fragment;

    public ServiceEventFilter(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean test(ServiceSelectedEvent event) {
        // Services are matched by name, not by object identity.
        return event.service.isRegisteredUser() && event.service.getName().equals(fragment.issuesResponse.service.getName());
    }
}
