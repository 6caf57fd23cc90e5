/*
 * A feed row wrapping a PublicationsHomeView; it adds nothing to BaseViewHolder, so binding it
 * sets nothing on the view.
 */
package app.reader.android.core.home.holders;

import com.evsanor.pressreader.android.home.view.PublicationsHomeView;

import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import app.reader.android.core.ui.feed.models.FeedItem;

/** The row of the publications' block. */
public class PublicationsHomeViewHolder extends BaseViewHolder<FeedItem> {
    public PublicationsHomeViewHolder(PublicationsHomeView view) {
        super(view);
    }
}
