package app.orders;

import android.content.DialogInterface;

public class SimpleDismissListener implements DialogInterface.OnClickListener {
    public final OrderHelper presenter;

    public SimpleDismissListener(OrderHelper orderHelper) {
        this.presenter = orderHelper;
    }

    /**
     * There is no once-only flag here, so every click reports failure to the callback again.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        OrderHelper.invokeCallback(this.presenter, false);
    }
}
