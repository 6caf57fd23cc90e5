/*
 * Sign-in button of the authorization prompt. The first press is guarded by the result flag it
 * shares with the dialog's other listeners. It dismisses the dialog, reports false through the
 * helper's callback, and then passes the stored get-issues reply to the helper's response listener
 * if one is set.
 */
package app.orders;

import android.content.DialogInterface;

import com.evsanor.pressreader.android.core.GetIssuesResponse;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final OrderHelper orderHelper;
    public final BooleanFlag resultFlag;
    public final GetIssuesResponse response;

    public ConfirmClickListener(OrderHelper orderHelper, BooleanFlag resultFlag, GetIssuesResponse response) {
        this.orderHelper = orderHelper;
        this.resultFlag = resultFlag;
        this.response = response;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!(Boolean) resultFlag.value) {
            resultFlag.value = Boolean.TRUE;
            dialog.dismiss();
            orderHelper.notifyCallback(false);
            OrderHelper.ResponseListener listener = orderHelper.listener;
            if (listener != null) {
                listener.onSuccess(response);
            }
        }
    }
}
