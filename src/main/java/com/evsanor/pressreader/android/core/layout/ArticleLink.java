/*
 * Wraps the first part of the target article, as IssueLayout builds it for links of type Article.
 */
package com.evsanor.pressreader.android.core.layout;

/** A link on a page to an article of the issue ("continued on"). */
public class ArticleLink {
    public final Article article;

    public ArticleLink(Article article) {
        this.article = article;
    }

    public Article getArticle() {
        return article;
    }
}
