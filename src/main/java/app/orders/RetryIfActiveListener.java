/*
 * Same steps as RetryClickListener, but performed only while the activity is not finishing.
 */
package app.orders;

import android.content.DialogInterface;

public class RetryIfActiveListener implements DialogInterface.OnClickListener {
    public final OrderHelper owner;
    public final BooleanFlag confirmedFlag;

    public RetryIfActiveListener(OrderHelper orderHelper, BooleanFlag booleanFlag) {
        this.owner = orderHelper;
        this.confirmedFlag = booleanFlag;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        if (!(Boolean) this.confirmedFlag.value) {
            // The flag is set before the activity check, so a click during finishing still blocks
            // every later click that shares the flag.
            this.confirmedFlag.value = Boolean.valueOf(true);
            if (!this.owner.activity.isFinishing()) {
                dialogInterface.dismiss();
                this.owner.loading = false;
                OrderHelper.invokeCallback(this.owner, false);
            }
        }
    }
}
