/*
 * Wraps one LibraryIssue; MyLibraryWatcher matches events to this exact issue object, by
 * reference.
 */
package com.evsanor.pressreader.android.mylibrary;

import com.evsanor.pressreader.android.core.issues.LibraryIssue;

/** An issue as the library lists it. */
public class MyLibraryGroupItem {
    public final LibraryIssue issue;

    public MyLibraryGroupItem(LibraryIssue issue) {
        this.issue = issue;
    }
}
