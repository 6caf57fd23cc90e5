/*
 * Holds the empty-feed placeholder row that BaseViewHolderFactory builds for view type 1004, which
 * is the type EmptyFeedModel reports.
 */
package app.feed.holder;

import android.view.View;

import com.evsanor.pressreader.android.core.Service;

import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import app.reader.android.core.ui.feed.listeners.FeedListener;
import app.reader.android.core.ui.feed.models.FeedItem;
import app.reader.android.core.ui.feed.preview.ArticlePreviewLayoutManager;
import app.reader.android.core.ui.reading.ReadingView;
import pdf.source.PdfSource;

/**
 * Extends the raw BaseViewHolder, so bind takes a plain FeedItem. Both bind and unbind are empty
 * because the row shows only its inflated layout and keeps no state.
 */
public final class EmptyFeedHolder extends BaseViewHolder {
    public EmptyFeedHolder(View view) {
        super(view);
    }

    @Override
    public void unbind() {
    }

    // Placeholder row: nothing to bind.
    @Override
    public void bind(Service service, FeedItem item, FeedListener listener, PdfSource callbacks, ArticlePreviewLayoutManager articlePreviewLayoutManager, ReadingView.Mode mode) {
    }
}
