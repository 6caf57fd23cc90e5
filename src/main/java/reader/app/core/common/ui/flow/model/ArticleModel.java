/*
 * Row model for an article: keeps the ArticleItem typed and returns its id where ItemModel returns
 * null.
 */
package reader.app.core.common.ui.flow.model;

import reader.app.core.common.data.article.ArticleItem;

/** A row of an article. */
public class ArticleModel extends ItemModel {
    public final ArticleItem article;

    public ArticleModel(ArticleItem article) {
        super(article);
        this.article = article;
    }

    @Override
    public String getArticleId() {
        return article.getId();
    }
}
