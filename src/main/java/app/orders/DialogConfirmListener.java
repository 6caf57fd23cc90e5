/*
 * Positive-button handler for a DialogPresenter dialog. If the shared flag is still false, it sets
 * the flag, dismisses the dialog and calls owner.confirm. Repeated or competing clicks therefore
 * act only once.
 */
package app.orders;

import android.content.DialogInterface;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final DialogPresenter owner;
    public final BooleanFlag handledFlag;

    public DialogConfirmListener(DialogPresenter dialogPresenter, BooleanFlag booleanFlag) {
        this.owner = dialogPresenter;
        this.handledFlag = booleanFlag;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        if (!(Boolean) handledFlag.value) {
            handledFlag.value = Boolean.TRUE;
            dialogInterface.dismiss();
            owner.confirm();
        }
    }
}
