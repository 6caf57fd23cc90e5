/*
 * Describes a catalog title by its fixed cid, a display name that can change, and a favourite
 * flag.
 */
package com.evsanor.pressreader.android.core.catalog;

import com.evsanor.pressreader.android.core.issues.LibraryIssue;

/** A title of the catalog as the reader shows it: its cid and whether it is a favourite. */
public class NewspaperTitle {
    public final String cid;
    public String title;
    public boolean favorite;

    public NewspaperTitle(String cid, String title, boolean favorite) {
        this.cid = cid;
        this.title = title;
        this.favorite = favorite;
    }

    /**
     * Takes the cid and title from the library issue; the favourite flag always starts false here,
     * whatever the account holds.
     */
    public static NewspaperTitle from(LibraryIssue issue) {
        return new NewspaperTitle(issue.getCid(), issue.getTitle(), false);
    }
}
