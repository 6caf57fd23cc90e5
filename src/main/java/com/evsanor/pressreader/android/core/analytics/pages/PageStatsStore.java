/*
 * Keeps in memory one mutable counts object per issue key and hands it out in an Observable, for
 * consumers to update.
 */
package com.evsanor.pressreader.android.core.analytics.pages;

import com.evsanor.pressreader.android.core.layout.IssueKey;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/** How often each issue was opened and each of its pages viewed, while the app runs. */
public class PageStatsStore {
    private final Map<IssueKey, PageStats> stats = new HashMap<>();

    /**
     * The first call for a key creates its counts, and later calls return the same object, so
     * every consumer updates one record. Keys match by equals and hashCode.
     */
    public synchronized Observable<PageStats> get(IssueKey key) {
        PageStats found = stats.get(key);
        if (found == null) {
            stats.put(key, found = new PageStats());
        }
        return Observable.just(found);
    }

    /** One issue's counts. */
    public static class PageStats {
        public int opens;
        /**
         * Maps a page number to its number of views; a page never viewed has no entry.
         */
        public final Map<Integer, Integer> views = new HashMap<>();
    }
}
