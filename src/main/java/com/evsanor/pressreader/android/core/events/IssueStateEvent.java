/*
 * Pairs an issue with its new reading state; IS_OPENED is the only state the enum has.
 */
package com.evsanor.pressreader.android.core.events;

import com.evsanor.pressreader.android.core.issues.LibraryIssue;

/** An issue's reading state changed, e.g. the reader opened it. */
public class IssueStateEvent {
    public enum State {
        IS_OPENED
    }

    public final LibraryIssue issue;
    public final State state;

    public IssueStateEvent(LibraryIssue issue, State state) {
        this.issue = issue;
        this.state = state;
    }
}
