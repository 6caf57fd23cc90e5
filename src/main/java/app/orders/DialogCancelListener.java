/*
 * Cancel callback for a DialogPresenter dialog. On the first cancel it sets the shared flag,
 * dismisses the dialog and tells the owner's listener, if one is set. The flag is shared with the
 * dialog's button handlers, so only the first of them acts.
 */
package app.orders;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogPresenter owner;
    public final BooleanFlag handledFlag;

    public DialogCancelListener(DialogPresenter dialogPresenter, BooleanFlag booleanFlag) {
        this.owner = dialogPresenter;
        this.handledFlag = booleanFlag;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (!(Boolean) handledFlag.value) {
            handledFlag.value = Boolean.TRUE;
            dialogInterface.dismiss();
            if (owner.listener != null) {
                owner.listener.onDismissed();
            }
        }
    }
}
