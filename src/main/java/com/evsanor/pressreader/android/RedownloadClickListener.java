/*
 * A dialog button handler that discards the downloaded issue, starts fetching it again and closes
 * the reader.
 */
package com.evsanor.pressreader.android;

import android.content.DialogInterface;

/** Downloads the issue anew and closes the reader. */
public class RedownloadClickListener implements DialogInterface.OnClickListener {
    private final NewspaperView view;

    public RedownloadClickListener(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset and clearing come before saveState so the stored state no longer holds the old
        // content, and the download starts from that state before the screen closes.
        view.issue.resetDownload();
        view.issue.clearContent();
        view.issue.saveState();
        view.issue.startDownload(true);
        view.finish();
    }
}
