/*
 * Closes a DialogPresenter dialog once. It sets the shared flag, dismisses the dialog and notifies
 * the owner's listener when one is set. Later clicks that share the flag do nothing.
 */
package app.orders;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final DialogPresenter owner;
    public final BooleanFlag handledFlag;

    public DialogDismissListener(DialogPresenter dialogPresenter, BooleanFlag booleanFlag) {
        this.owner = dialogPresenter;
        this.handledFlag = booleanFlag;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        if (!(Boolean) handledFlag.value) {
            handledFlag.value = Boolean.TRUE;
            dialogInterface.dismiss();
            if (owner.listener != null) {
                owner.listener.onDismissed();
            }
        }
    }
}
