/*
 * Ignores what the error was. For any error it calls the order helper's response handling with
 * null for both arguments.
 */
package app.orders;

import io.reactivex.functions.Consumer;

/** No library sign-in to link the profile with: the order ends in the error dialog. */
public final class ExternalAccountErrorConsumer implements Consumer<Throwable> {
    public final OrderHelper orderHelper;

    public ExternalAccountErrorConsumer(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    @Override
    public void accept(Throwable error) {
        orderHelper.handleResponse(null, null);
    }
}
