/*
 * Keeps a comma-separated list of at most MAX issue ids under "recent" in the "issues"
 * preferences, with the issue just added first.
 */
package com.evsanor.pressreader.android.core.issues.history;

import android.content.SharedPreferences;

import com.evsanor.pressreader.android.core.issues.LibraryIssue;
import com.evsanor.pressreader.android.di.ServiceLocator;

/** The issues last opened, newest first, as their ids in the "issues" preferences. */
public final class RecentIssues {
    public static final int MAX = 10;

    private RecentIssues() {
    }

    public static void add(LibraryIssue issue) {
        SharedPreferences prefs = ServiceLocator.instance.context.getSharedPreferences("issues", 0);
        StringBuilder list = new StringBuilder(issue.getId());
        int count = 1;
        for (String id : prefs.getString("recent", "").split(",")) {
            // The added id and empty pieces are skipped and not counted, so at most MAX - 1 older
            // ids follow: adding a to "b,a,c" gives "a,b,c", and an empty stored value gives just
            // the new id.
            if (!id.isEmpty() && !id.equals(issue.getId()) && count++ < MAX) {
                list.append(',').append(id);
            }
        }
        prefs.edit().putString("recent", list.toString()).apply();
    }
}
