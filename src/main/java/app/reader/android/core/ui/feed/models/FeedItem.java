/*
 * What every feed row model provides: a stable id, the view type that picks its holder, and a
 * string key.
 */
package app.reader.android.core.ui.feed.models;

/** A row of a feed: its id, its kind of row (the holder factories' view types) and its key. */
public interface FeedItem {
    long getItemId();

    int getViewType();

    String getItemKey();
}
