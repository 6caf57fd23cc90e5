/*
 * An Rx Action that records pages as read. run merges the pages' numbers into the string set
 * stored for the issue in the "issues" preferences. Unless localOnly is set, it also posts the
 * same numbers, comma-separated, with the issue's cid and its yyyy-MM-dd date to
 * issues/reading-state.
 */
package com.evsanor.pressreader.android.core.issues;

import android.content.SharedPreferences;

import com.evsanor.pressreader.android.core.layout.Page;
import com.evsanor.pressreader.android.di.ServiceLocator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.functions.Action;

/**
 * Marks the pages read: on the device, and unless localOnly also in the server's reading state
 * of the issue.
 */
public class PageReadAction implements Action {
    private final LibraryIssue issue;
    private final boolean localOnly;
    private final List<Page> pages;

    public PageReadAction(LibraryIssue issue, boolean localOnly, List<Page> pages) {
        this.issue = issue;
        this.localOnly = localOnly;
        this.pages = pages;
    }

    /** The numbers of the issue's pages read on this device. */
    public static Set<String> readPages(LibraryIssue issue) {
        // Copies the stored set, since Android forbids changing the instance that getStringSet
        // returns; with nothing stored, the result is empty.
        return new HashSet<>(prefs().getStringSet(issue.getId() + "_read_pages", new HashSet<>()));
    }

    private static SharedPreferences prefs() {
        return ServiceLocator.instance.context.getSharedPreferences("issues", 0);
    }

    @Override
    public void run() throws Exception {
        Set<String> read = readPages(issue);
        StringBuilder list = new StringBuilder();
        for (Page page : pages) {
            read.add(String.valueOf(page.number));
            // Pages 3 and 5 give "3,5"; a page listed twice appears twice here but only once in
            // the set.
            list.append(list.length() > 0 ? "," : "").append(page.number);
        }
        // Saved before the server call, so the device's record stands whatever the call does.
        prefs().edit().putStringSet(issue.getId() + "_read_pages", read).apply();
        if (!localOnly) {
            ServiceLocator.instance.getNetworkClient().post("issues/reading-state", issue.service, "", "text/plain",
                    new kotlin.Pair<>("cid", issue.getCid()), new kotlin.Pair<>("date", issue.getIssueDateString()),
                    new kotlin.Pair<>("pages", list.toString()));
        }
    }
}
