/*
 * Wraps the downloaded issues' view as a feed row, adding no fields or binding beyond what
 * BaseViewHolder gives.
 */
package app.feed.holder;

import com.evsanor.pressreader.android.oem.publications.view.DownloadedView;

import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import app.reader.android.core.ui.feed.models.FeedItem;

/** The row of the downloaded issues' block (view type 1002). */
public class DownloadedViewHolder extends BaseViewHolder<FeedItem> {
    public DownloadedViewHolder(DownloadedView view) {
        super(view);
    }
}
