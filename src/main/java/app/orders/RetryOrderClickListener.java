/*
 * Shares one flag with the dialog's other listeners. The first click that finds the flag false
 * claims it, dismisses the dialog and restarts the order while the activity is alive. Later clicks
 * do nothing.
 */
package app.orders;

import android.content.DialogInterface;

/** The retry button of the server error dialog: the first click starts the order again. */
public final class RetryOrderClickListener implements DialogInterface.OnClickListener {

    public final OrderHelper orderHelper;
    public final BooleanFlag handled;

    public RetryOrderClickListener(OrderHelper orderHelper, BooleanFlag booleanFlag) {
        this.orderHelper = orderHelper;
        this.handled = booleanFlag;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The flag is set even when the activity is finishing, so a later click never restarts the
        // order.
        if (!(Boolean) handled.value) {
            handled.value = Boolean.TRUE;
            if (!orderHelper.activity.isFinishing()) {
                dialogInterface.dismiss();
                // Loading is cleared before startOrder runs.
                orderHelper.loading = false;
                orderHelper.startOrder();
            }
        }
    }
}
