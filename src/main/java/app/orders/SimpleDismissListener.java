/*
 * Button handler with no once-only guard: each click dismisses the dialog and calls
 * OrderHelper.invokeCallback with false, leaving the loading field unchanged.
 */
package app.orders;

import android.content.DialogInterface;

public class SimpleDismissListener implements DialogInterface.OnClickListener {
    public final OrderHelper orderHelper;

    public SimpleDismissListener(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        OrderHelper.invokeCallback(this.orderHelper, false);
    }
}
