/*
 * Cancel listener that dismisses the dialog and reports a false result to the OrderHelper
 * callback, acting at most once for a given flag.
 */
package app.orders;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final OrderHelper orderHelper;
    /**
     * Listeners of the same dialog that share this flag object let only the first of them act.
     */
    public final BooleanFlag handled;

    public CancelDialogListener(OrderHelper orderHelper, BooleanFlag handled) {
        this.orderHelper = orderHelper;
        this.handled = handled;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // React only to the first cancel or click on this dialog
        if (!(Boolean) handled.value) {
            handled.value = Boolean.TRUE;
            dialogInterface.dismiss();
            // Reports the cancel outcome only after the dialog is closed.
            orderHelper.notifyCallback(false);
        }
    }
}
