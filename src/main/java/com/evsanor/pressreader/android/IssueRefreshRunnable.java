/*
 * Work run later on the reader screen that redraws its current page. It is skipped when the screen
 * is finishing or the issue has no layout yet.
 */
package com.evsanor.pressreader.android;

/** The issue's files changed: the reader shows the page again. */
public class IssueRefreshRunnable implements Runnable {
    private final NewspaperView view;

    public IssueRefreshRunnable(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!view.isFinishing() && view.issue.layout != null) {
            NewspaperView.refreshCurrentPage(view);
        }
    }
}
