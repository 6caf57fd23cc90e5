/*
 * On the first click that shares its flag, dismisses the dialog and has the OrderHelper reload the
 * issue; later clicks that share the flag are ignored.
 */
package app.orders;

import android.content.DialogInterface;

public class RefreshClickListener implements DialogInterface.OnClickListener {
    public final OrderHelper orderHelper;
    public final BooleanFlag handledFlag;

    public RefreshClickListener(OrderHelper orderHelper, BooleanFlag booleanFlag) {
        this.orderHelper = orderHelper;
        this.handledFlag = booleanFlag;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        if (!(Boolean) this.handledFlag.value) {
            this.handledFlag.value = Boolean.TRUE;
            dialogInterface.dismiss();
            this.orderHelper.reloadIssue();
        }
    }
}
