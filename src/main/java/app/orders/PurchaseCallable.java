/*
 * Marks the order helper as processing before the request. It then returns whatever requestIssues
 * gives, passing the flag along to receive the failure reason.
 */
package app.orders;

import java.util.concurrent.Callable;

/** Buys the issue: get-issues with the purchase confirmed. The flag gets the server's reason for a failure. */
public final class PurchaseCallable implements Callable<Boolean> {
    public final OrderHelper orderHelper;
    public final BooleanFlag<String> result;

    public PurchaseCallable(OrderHelper orderHelper, BooleanFlag<String> result) {
        this.orderHelper = orderHelper;
        this.result = result;
    }

    @Override
    public Boolean call() {
        orderHelper.processing = true;
        return orderHelper.requestIssues(result);
    }
}
