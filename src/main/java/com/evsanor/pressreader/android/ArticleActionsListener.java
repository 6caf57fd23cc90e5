package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.reading.ActionDialogListener;

/** The action dialog of an article on a page: listen plays the radio, more opens the reader's menu. */
public class ArticleActionsListener implements ActionDialogListener {
    private final NewspaperView view;
    public final Article article;
    public final int index;

    public ArticleActionsListener(NewspaperView view, Article article, int index) {
        this.view = view;
        this.article = article;
        this.index = index;
    }

    @Override
    public void onListen() {
        view.openRadio();
    }

    @Override
    public void onMore() {
        view.renderView.setHighlightCurrentArticle(false, article);
        view.readingMapSession.resume();
        view.showActionDialog(view.actionAnchor);
    }
}
