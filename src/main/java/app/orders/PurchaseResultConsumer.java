/*
 * Records the outcome in the result callback first, so the finish action can read it. On success
 * it then reloads the issue. On failure it shows an error alert with the flag's text while the
 * activity is not finishing.
 */
package app.orders;

import com.evsanor.theheraldeedition.android.R;

import io.reactivex.functions.Consumer;

/** A bought issue is loaded again to open it; a failed purchase shows the reason in the flag. */
public final class PurchaseResultConsumer implements Consumer<Boolean> {
    public final OrderHelper orderHelper;
    public final PurchaseResultCallback next;
    public final BooleanFlag result;

    public PurchaseResultConsumer(OrderHelper orderHelper, PurchaseResultCallback next, BooleanFlag result) {
        this.orderHelper = orderHelper;
        this.next = next;
        this.result = result;
    }

    @Override
    public void accept(Boolean success) {
        next.onResult(success);
        if (success) {
            orderHelper.reloadIssue();
        } else if (!orderHelper.activity.isFinishing()) {
            // The flag's value is cast to String here, so it must hold text or null by this point.
            orderHelper.alertFactory.createAlert(orderHelper.activity,
                    orderHelper.activity.getString(R.string.error_dialog_title), (String) result.value).show();
        }
    }
}
