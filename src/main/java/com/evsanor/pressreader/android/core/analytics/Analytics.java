/*
 * Turns reader events into info lines in the log under the tag Analytics; each line is an event
 * name followed by a subject.
 */
package com.evsanor.pressreader.android.core.analytics;

import android.app.Activity;
import android.util.Log;

import com.evsanor.pressreader.android.core.catalog.NewspaperTitle;
import com.evsanor.pressreader.android.core.issues.LibraryIssue;
import com.evsanor.pressreader.android.core.layout.Article;

/** The reader's analytics events; they go to the app's log. */
public class Analytics {
    private void track(String event, Object subject) {
        // The subject is joined by string concatenation, so a null subject prints as null.
        Log.i("Analytics", event + " " + subject);
    }

    public void trackIssueOpened(Activity activity, LibraryIssue issue) {
        track("issue_opened", issue);
    }

    public void trackTenthIssueOpen() {
        track("tenth_issue_open", "");
    }

    public void trackPageChanged(LibraryIssue issue) {
        // The subject is the issue's text followed by its current page, such as "... page 5".
        track("page_changed", issue + " page " + issue.currentPage);
    }

    public void trackArticleOpened(Activity activity, Article article) {
        track("article_opened", article.getId());
    }

    public void trackTextViewOpened(Activity activity, LibraryIssue issue) {
        track("text_view_opened", issue);
    }

    public void trackRadioOpened(Activity activity, NewspaperTitle title) {
        track("radio_opened", title.cid);
    }
}
