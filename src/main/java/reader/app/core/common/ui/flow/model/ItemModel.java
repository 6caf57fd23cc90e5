/*
 * Base row model that holds any feed item; FlowItem reads its view type, and FlowAdapter binds it.
 */
package reader.app.core.common.ui.flow.model;

import app.reader.android.core.ui.feed.models.FeedItem;

/** What a list row shows. */
public class ItemModel {
    public final FeedItem item;

    public ItemModel(FeedItem item) {
        this.item = item;
    }

    /** The row's article; none for headers and placeholders. */
    public String getArticleId() {
        return null;
    }
}
