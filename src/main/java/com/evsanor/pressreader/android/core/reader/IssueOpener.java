/*
 * Routes the opening of issues. The request form checks the IssueRepository before the router
 * opens the issue, while the id forms start NewspaperView directly with the id as the "issue_id"
 * extra.
 */
package com.evsanor.pressreader.android.core.reader;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.evsanor.pressreader.android.NewspaperView;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.mylibrary.open.OpenIssueRequest;
import com.evsanor.theheraldeedition.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Opens an issue of the library in the reader, NewspaperView, by the issue's id. */
public final class IssueOpener {
    private IssueOpener() {
    }

    /** Opens the library's issue of the request's title and date, if it has it; the listener is not used. */
    public static void open(Activity activity, OpenIssueRequest request, Object listener) {
        // The id is the cid followed by the date as eight digits (year, month, day), formatted in
        // Locale.US so the digits stay Western.
        String issueId = request.info.cid + new SimpleDateFormat("yyyyMMdd", Locale.US).format(request.info.date);
        if (ServiceLocator.instance.getIssueRepository().findById(issueId) == null) {
            // An issue the repository lacks shows a short toast and opens nothing.
            Toast.makeText(activity, R.string.error_missing_or_corrupted_files, Toast.LENGTH_SHORT).show();
            return;
        }
        ServiceLocator.instance.getRouter().openIssue(activity, request);
        // The caller's screen is finished only after the reader has been asked to open.
        if (request.finishCurrent) {
            activity.finish();
        }
    }

    /** Opens the library's issue of the id (a bought one, with its date). */
    public static void open(Activity activity, String issueId, Date issueDate) {
        // Starts the same screen as the id-only form.
        open(activity, issueId);
    }

    /** Opens the library's issue of the id. */
    public static void open(Activity activity, String issueId) {
        activity.startActivity(new Intent(activity, NewspaperView.class).putExtra("issue_id", issueId));
    }
}
