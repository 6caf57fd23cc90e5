package app.orders;

import android.content.DialogInterface;

import com.evsanor.pressreader.android.core.GetIssuesResponse;

public final class IssueSelectionListener implements DialogInterface.OnClickListener {
    public final OrderHelper presenter;
    public final GetIssuesResponse response;

    public IssueSelectionListener(OrderHelper orderHelper, GetIssuesResponse getIssuesResponse) {
        this.presenter = orderHelper;
        this.response = getIssuesResponse;
    }

    /**
     * There is no shared flag here, so every click dismisses and reprocesses the response with
     * FALSE as the second argument.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        OrderHelper orderHelper = this.presenter;
        GetIssuesResponse getIssuesResponse = this.response;
        dialogInterface.dismiss();
        orderHelper.openIssueScreen(getIssuesResponse, Boolean.FALSE);
    }
}
