/*
 * On the first click that shares its flag, dismisses the dialog, clears the helper's loading field
 * and calls OrderHelper.invokeCallback with false. It does not check whether the activity is
 * finishing.
 */
package app.orders;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final OrderHelper orderHelper;
    public final BooleanFlag handledFlag;

    public RetryClickListener(OrderHelper orderHelper, BooleanFlag booleanFlag) {
        this.orderHelper = orderHelper;
        this.handledFlag = booleanFlag;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        if (!(Boolean) this.handledFlag.value) {
            this.handledFlag.value = Boolean.TRUE;
            dialogInterface.dismiss();
            this.orderHelper.loading = false;
            OrderHelper.invokeCallback(this.orderHelper, false);
        }
    }
}
