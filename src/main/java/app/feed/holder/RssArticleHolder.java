/*
 * Binds a publication's news story into a feed row: the constructor looks up the title and
 * description views once, and each bind overwrites both from the article, so a recycled row keeps
 * nothing of the story it showed before.
 */
package app.feed.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.theheraldeedition.android.R;

import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import app.reader.android.core.ui.feed.listeners.FeedListener;
import app.reader.android.core.ui.feed.preview.ArticlePreviewLayoutManager;
import app.reader.android.core.ui.reading.ReadingView;
import pdf.source.PdfSource;
import reader.app.core.common.data.article.ArticleItem;

/** A story of a publication's news (layout rss_article): title and text. */
public class RssArticleHolder extends BaseViewHolder<ArticleItem> {
    private final TextView title;
    private final TextView description;

    public RssArticleHolder(View view, ArticlePreviewLayoutManager previewLayoutManager) {
        super(view);
        title = view.findViewById(R.id.feed_article_title);
        description = view.findViewById(R.id.description);
    }

    @Override
    public void bind(Service service, ArticleItem article, FeedListener listener, PdfSource pdfSource,
            ArticlePreviewLayoutManager previewLayoutManager, ReadingView.Mode mode) {
        title.setText(article.title);
        // Paragraphs are joined with a blank line between them, so the paragraphs A and B show as
        // A, an empty line, then B; an empty list leaves the description blank.
        description.setText(TextUtils.join("\n\n", article.paragraphs));
    }
}
