/*
 * A request to open an issue: the base OpenRequest is built from the NewspaperInfo, and both flags
 * stay false until the caller sets them after construction.
 */
package com.evsanor.pressreader.android.mylibrary.open;

import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;

import app.reader.android.base.newspaper.open.OpenRequest;

/** A request to open the issue of a title and date in the reader. */
public class OpenIssueRequest extends OpenRequest {
    /** Open it even when another issue is being read. */
    public boolean forceOpen;
    /** The reader that asks closes once the issue opens. */
    public boolean finishCurrent;

    public OpenIssueRequest(NewspaperInfo info) {
        super(info);
    }
}
