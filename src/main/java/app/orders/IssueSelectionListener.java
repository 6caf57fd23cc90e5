/*
 * Dialog button handler that dismisses the dialog and opens the issue screen for the stored
 * response with Boolean.FALSE. It has no shared flag, so every click acts.
 */
package app.orders;

import android.content.DialogInterface;

import com.evsanor.pressreader.android.core.GetIssuesResponse;

public final class IssueSelectionListener implements DialogInterface.OnClickListener {
    public final OrderHelper orderHelper;
    public final GetIssuesResponse response;

    public IssueSelectionListener(OrderHelper orderHelper, GetIssuesResponse getIssuesResponse) {
        this.orderHelper = orderHelper;
        this.response = getIssuesResponse;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        orderHelper.openIssueScreen(response, Boolean.FALSE);
    }
}
