/*
 * Inflates feed_article and fills its title and description from an ArticleItem on each bind. The
 * styled story rows reuse inflate and adjust these two views once in prepare, so every story row
 * shares one layout and one bind, and differs only in that setup.
 */
package app.reader.android.core.ui.feed.holders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.theheraldeedition.android.R;

import app.reader.android.core.ui.feed.listeners.FeedListener;
import app.reader.android.core.ui.feed.models.FeedItem;
import app.reader.android.core.ui.feed.preview.ArticlePreviewLayoutManager;
import app.reader.android.core.ui.reading.ReadingView;
import pdf.source.PdfSource;
import reader.app.core.common.data.article.ArticleItem;

/** A story's row (layout feed_article): its title and its text; a tap opens it. */
public class BasicArticleViewHolder extends BaseViewHolder<FeedItem> {
    public final TextView title;
    public final TextView description;

    public BasicArticleViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.feed_article_title);
        description = view.findViewById(R.id.description);
    }

    public static BasicArticleViewHolder create(ViewGroup parent) {
        return new BasicArticleViewHolder(inflate(parent));
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself; the parent is passed so
     * the layout's own params are applied.
     */
    static View inflate(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_article, parent, false);
    }

    @Override
    public void bind(Service service, FeedItem item, FeedListener listener, PdfSource pdfSource,
            ArticlePreviewLayoutManager previewLayoutManager, ReadingView.Mode mode) {
        // Items bound here must be ArticleItem; any other FeedItem fails with ClassCastException.
        ArticleItem article = (ArticleItem) item;
        title.setText(article.title);
        // Paragraphs are set apart by a blank line: paragraphs A and B show as A, an empty line,
        // then B.
        description.setText(TextUtils.join("\n\n", article.paragraphs));
        // Set again on every bind, so a recycled row opens the article it shows now; a null
        // listener makes the tap do nothing.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onArticleClicked(article);
            }
        });
    }
}
