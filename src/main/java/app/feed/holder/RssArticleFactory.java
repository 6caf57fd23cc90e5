/*
 * Renders every article view type used in this package (2 and 101 through 106) with the single
 * rss_article layout, and leaves all other types to BaseViewHolderFactory.
 */
package app.feed.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsanor.theheraldeedition.android.R;

import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import reader.app.core.common.data.article.ArticleItem;

public final class RssArticleFactory extends BaseViewHolderFactory {
    @Override
    public BaseViewHolder<?> createViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 2 || viewType == 101 || viewType == 102 || viewType == 103 || viewType == 104 || viewType == 105 || viewType == 106) {
            View articleView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rss_article, viewGroup, false);
            BaseViewHolder<ArticleItem> rssArticleHolder = new RssArticleHolder(articleView, null);
            // prepare() is called once right after construction, as ArticleViewHolderFactory does
            // for its holders, before the holder is handed back to the caller.
            rssArticleHolder.prepare();
            return rssArticleHolder;
        }
        return super.createViewHolder(viewGroup, viewType);
    }
}
