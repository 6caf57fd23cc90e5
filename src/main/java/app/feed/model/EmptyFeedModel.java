/*
 * Data-free feed item of view type 1004 that produces the empty-feed placeholder row. It uses its
 * identity hash as its id and has a null key.
 */
package app.feed.model;

import app.reader.android.core.ui.feed.models.FeedItem;

public final class EmptyFeedModel implements FeedItem {
    @Override
    public long getItemId() {
        return (long) hashCode();
    }

    @Override
    public int getViewType() {
        return 1004;
    }

    @Override
    public String getItemKey() {
        return null;
    }
}
