/*
 * Error-dialog button handler. On the first click that shares its flag, it dismisses the dialog,
 * ends the helper's loading as unsuccessful, and then passes the stored GetIssuesResponse to the
 * helper's listener if one is set.
 */
package app.orders;

import android.content.DialogInterface;

import com.evsanor.pressreader.android.core.GetIssuesResponse;

public final class IssueDownloadDialogListener implements DialogInterface.OnClickListener {
    public final OrderHelper orderHelper;
    public final BooleanFlag handledFlag;
    public final GetIssuesResponse response;

    public IssueDownloadDialogListener(OrderHelper orderHelper, BooleanFlag booleanFlag, GetIssuesResponse getIssuesResponse) {
        this.orderHelper = orderHelper;
        this.handledFlag = booleanFlag;
        this.response = getIssuesResponse;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        if (!(Boolean) handledFlag.value) {
            handledFlag.value = Boolean.TRUE;
            dialogInterface.dismiss();
            // finishLoading(false) runs before onError, so the listener is called after loading
            // has already been ended.
            orderHelper.finishLoading(false);
            if (orderHelper.listener != null) {
                orderHelper.listener.onError(response);
            }
        }
    }
}
