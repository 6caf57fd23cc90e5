/*
 * Keeps the last reported outcome in a field. The field starts false, so a purchase that never
 * reports counts as failed.
 */
package app.orders;

/** Whether the purchase went through, as the result consumer learned it; read when the purchase ends. */
public final class PurchaseResultCallback implements OrderHelper.ResultCallback {
    public final OrderHelper orderHelper;
    public boolean succeeded;

    public PurchaseResultCallback(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    @Override
    public void onResult(boolean success) {
        succeeded = success;
    }
}
