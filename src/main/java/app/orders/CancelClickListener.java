/*
 * Cancel button for an order prompt. The first press, tracked by the shared result flag, dismisses
 * the dialog and reports false through the helper's one-shot callback. Later presses do nothing.
 */
package app.orders;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final OrderHelper orderHelper;
    public final BooleanFlag resultFlag;

    public CancelClickListener(OrderHelper orderHelper, BooleanFlag resultFlag) {
        this.orderHelper = orderHelper;
        this.resultFlag = resultFlag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!(Boolean) resultFlag.value) {
            resultFlag.value = Boolean.TRUE;
            dialog.dismiss();
            orderHelper.notifyCallback(false);
        }
    }
}
