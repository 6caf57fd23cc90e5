package app.feed.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsanor.theheraldeedition.android.R;

import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import reader.app.core.common.data.article.ArticleItem;

public final class RssArticleFactory extends BaseViewHolderFactory {
    @Override
    public BaseViewHolder<?> createViewHolder(ViewGroup viewGroup, int i) {
        // Every article type, 105 included, gets the same rss_article layout. All other types go
        // to BaseViewHolderFactory.
        if (i == 2 || i == 101 || i == 102 || i == 103 || i == 104 || i == 105 || i == 106) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rss_article, viewGroup, false);
            BaseViewHolder<ArticleItem> rssArticleHolder = new RssArticleHolder(inflate, null);
            rssArticleHolder.prepare();
            return rssArticleHolder;
        }
        return super.createViewHolder(viewGroup, i);
    }
}
