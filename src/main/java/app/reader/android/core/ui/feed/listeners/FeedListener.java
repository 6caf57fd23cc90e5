/*
 * The callback that story rows call with their article when tapped.
 */
package app.reader.android.core.ui.feed.listeners;

import reader.app.core.common.data.article.ArticleItem;

/** What a feed's rows report. */
public interface FeedListener {
    void onArticleClicked(ArticleItem article);
}
