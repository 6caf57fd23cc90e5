/*
 * Puts the selected service onto the fragment's issues response in place of the previous one, so
 * code that reads issuesResponse.service afterwards, such as ServiceEventFilter, sees it.
 */
package app.payment;

import app.core.events.ServiceSelectedEvent;
import io.reactivex.functions.Consumer;

/** The account signed in for the payment buys from now on. */
public final class ServiceEventSubscriber implements Consumer<ServiceSelectedEvent> {
    private final PaymentOptionsFragment fragment;

    public ServiceEventSubscriber(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(ServiceSelectedEvent event) {
        fragment.issuesResponse.service = event.service;
    }
}
