/*
 * Data-free feed item of view type 1003 that produces the no-bookmarks placeholder row. It uses
 * its identity hash as its id and has a null key.
 */
package app.feed.model;

import app.reader.android.core.ui.feed.models.FeedItem;

public final class NoBookmarksModel implements FeedItem {
    @Override
    public long getItemId() {
        return (long) hashCode();
    }

    @Override
    public int getViewType() {
        return 1003;
    }

    @Override
    public String getItemKey() {
        return null;
    }
}
