/*
 * Button handler that ends loading unsuccessfully. The first click sets the shared flag; if the
 * activity is still running, it also dismisses the dialog, clears loading and calls
 * finishLoading(false).
 */
package app.orders;

import android.content.DialogInterface;

public final class ReloadDialogListener implements DialogInterface.OnClickListener {
    public final OrderHelper orderHelper;
    public final BooleanFlag handledFlag;

    public ReloadDialogListener(OrderHelper orderHelper, BooleanFlag booleanFlag) {
        this.orderHelper = orderHelper;
        this.handledFlag = booleanFlag;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        if (!(Boolean) handledFlag.value) {
            // The flag is set before the finishing check, so a click while the activity finishes
            // uses up the single action and does nothing else.
            handledFlag.value = Boolean.TRUE;
            if (!orderHelper.activity.isFinishing()) {
                dialogInterface.dismiss();
                orderHelper.loading = false;
                orderHelper.finishLoading(false);
            }
        }
    }
}
