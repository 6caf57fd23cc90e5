package app.orders;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final OrderHelper presenter;
    public final BooleanFlag handledFlag;

    public RetryClickListener(OrderHelper orderHelper, BooleanFlag booleanFlag) {
        this.presenter = orderHelper;
        this.handledFlag = booleanFlag;
    }

    /**
     * Loading is cleared before the callback is told of the failure. The flag stops repeated
     * clicks from reporting twice.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        if (!(Boolean) this.handledFlag.value) {
            this.handledFlag.value = Boolean.valueOf(true);
            dialogInterface.dismiss();
            this.presenter.loading = false;
            OrderHelper.invokeCallback(this.presenter, false);
        }
    }
}
