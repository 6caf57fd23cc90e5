/*
 * Work run later on the reader screen. It updates the download progress and then redraws the
 * current page.
 */
package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.core.events.IssueEvent;

/** More of the issue arrived: the reader shows its download and the page again. */
public class IssueUpdateRunnable implements Runnable {
    private final NewspaperView view;
    private final IssueEvent event;

    public IssueUpdateRunnable(NewspaperView view, IssueEvent event) {
        this.view = view;
        this.event = event;
    }

    @Override
    public void run() {
        // A finishing screen or an issue with no layout skips both steps together.
        if (!view.isFinishing() && view.issue.layout != null) {
            view.updateDownloadProgress();
            NewspaperView.refreshCurrentPage(view);
        }
    }
}
