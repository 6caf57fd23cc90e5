package com.evsanor.pressreader.android.mylibrary.open;

import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;

/** A request to open the issue of a title and date in the reader. */
public class OpenIssueRequest {
    public final NewspaperInfo info;
    /** Open it even when another issue is being read. */
    public boolean forceOpen;
    /** The reader that asks closes once the issue opens. */
    public boolean finishCurrent;

    public OpenIssueRequest(NewspaperInfo info) {
        this.info = info;
    }
}
