/*
 * Base of the feed rows, typed by the FeedItem they show: prepare, bind and unbind are empty hooks
 * that subclasses override, and rows that override none, such as the carousel and placeholder
 * rows, keep their view as created.
 */
package app.reader.android.core.ui.feed.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.core.Service;

import app.reader.android.core.ui.feed.listeners.FeedListener;
import app.reader.android.core.ui.feed.models.FeedItem;
import app.reader.android.core.ui.feed.preview.ArticlePreviewLayoutManager;
import app.reader.android.core.ui.reading.ReadingView;
import pdf.source.PdfSource;

/** A feed row, bound to its item; rows without content bind nothing. */
public class BaseViewHolder<T extends FeedItem> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    /** Readies a new row once, before its first bind. */
    public void prepare() {
    }

    public void unbind() {
    }

    /**
     * Subclasses read only the arguments they need: story rows use item and listener, the header
     * uses its model and listener.
     */
    public void bind(Service service, T item, FeedListener listener, PdfSource pdfSource,
            ArticlePreviewLayoutManager previewLayoutManager, ReadingView.Mode mode) {
    }
}
