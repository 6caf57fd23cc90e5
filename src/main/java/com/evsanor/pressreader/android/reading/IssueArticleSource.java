/*
 * Wraps a single library issue; the text view reads its layout and current page.
 */
package com.evsanor.pressreader.android.reading;

import com.evsanor.pressreader.android.core.issues.LibraryIssue;

/** The articles of an issue, for the text view. */
public class IssueArticleSource {
    public final LibraryIssue issue;

    public IssueArticleSource(LibraryIssue issue) {
        this.issue = issue;
    }
}
