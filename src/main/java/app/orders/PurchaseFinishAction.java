/*
 * When run, it checks whether the result callback recorded a success. If it did not, it clears
 * processing and finishes loading with false; a recorded success leaves both untouched.
 */
package app.orders;

import io.reactivex.functions.Action;

/** Ends the order with a failure when the purchase did not go through (or was dropped). */
public final class PurchaseFinishAction implements Action {
    public final OrderHelper orderHelper;
    public final PurchaseResultCallback next;

    public PurchaseFinishAction(OrderHelper orderHelper, PurchaseResultCallback next) {
        this.orderHelper = orderHelper;
        this.next = next;
    }

    @Override
    public void run() {
        if (!next.succeeded) {
            orderHelper.processing = false;
            orderHelper.finishLoading(false);
        }
    }
}
