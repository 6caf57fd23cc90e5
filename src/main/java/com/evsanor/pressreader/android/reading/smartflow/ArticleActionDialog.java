/*
 * An ActionDialog that keeps the issue key, service and ArticleActions it was built with. It also
 * remembers the article it was last shown for, so later actions can run on that article.
 */
package com.evsanor.pressreader.android.reading.smartflow;

import android.content.Context;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.core.layout.IssueKey;
import com.evsanor.pressreader.android.reading.ActionDialog;
import com.evsanor.pressreader.android.reading.ArticleActions;

/** The action dialog of an issue's articles. */
public class ArticleActionDialog extends ActionDialog {
    public final IssueKey key;
    public final Service service;
    public final ArticleActions actions;
    /** The article the dialog acts on; null for the page. */
    public Article article;

    public ArticleActionDialog(Context context, Object source, IssueKey key, Service service, ArticleActions actions) {
        super(context);
        this.key = key;
        this.service = service;
        this.actions = actions;
    }

    @Override
    public void showForArticleAt(Article article, Object source, int x, int y, String imageServerUrl, int page) {
        // Stored before the super call, so anything the base class triggers while showing already
        // sees the new article.
        this.article = article;
        super.showForArticleAt(article, source, x, y, imageServerUrl, page);
    }
}
