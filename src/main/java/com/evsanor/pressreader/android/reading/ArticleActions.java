/*
 * Holds an issue and a service fixed at construction; createFor only calls the constructor, so
 * each call gives a new instance and nothing is cached.
 */
package com.evsanor.pressreader.android.reading;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.issues.LibraryIssue;

/** What the article actions work on: the issue and the account. */
public class ArticleActions {
    public final LibraryIssue issue;
    public final Service service;

    public ArticleActions(LibraryIssue issue, Service service) {
        this.issue = issue;
        this.service = service;
    }

    public static ArticleActions createFor(LibraryIssue issue, Service service) {
        return new ArticleActions(issue, service);
    }
}
