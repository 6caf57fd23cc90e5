/*
 * Adds one to the view count of one page in an issue's stats.
 */
package com.evsanor.pressreader.android.core.analytics.pages;

import com.evsanor.pressreader.android.core.layout.IssueKey;

import io.reactivex.functions.Consumer;

/** Counts a view of the issue's page. */
public class PageViewConsumer implements Consumer<PageStatsStore.PageStats> {
    public final int page;
    public final IssueKey key;

    public PageViewConsumer(int page, IssueKey key) {
        this.page = page;
        this.key = key;
    }

    @Override
    public void accept(PageStatsStore.PageStats stats) {
        synchronized (stats) {
            Integer views = stats.views.get(page);
            // A first view stores 1; viewing page 3 three times leaves 3 mapped to 3. This runs
            // under the same lock as the opens count.
            stats.views.put(page, views == null ? 1 : views + 1);
        }
    }
}
