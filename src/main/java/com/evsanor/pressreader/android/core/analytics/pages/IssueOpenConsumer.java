/*
 * Adds one to the opens count of the per-issue stats that the store hands out.
 */
package com.evsanor.pressreader.android.core.analytics.pages;

import com.evsanor.pressreader.android.core.layout.IssueKey;

import io.reactivex.functions.Consumer;

/** Counts an opening of the issue. */
public class IssueOpenConsumer implements Consumer<PageStatsStore.PageStats> {
    public final IssueKey key;

    public IssueOpenConsumer(IssueKey key) {
        this.key = key;
    }

    @Override
    public void accept(PageStatsStore.PageStats stats) {
        // Locks the stats object itself, as the page view counter does, so increments from
        // different threads are not lost.
        synchronized (stats) {
            stats.opens++;
        }
    }
}
