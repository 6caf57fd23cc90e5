/*
 * Reports a tap on the post's author to the view's listener, passing the article captured at
 * construction; with no listener set, the tap is ignored.
 */
package app.reader.shared.core.reading.flow;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.shared.core.data.content.Article;

public class PostAuthorClickListener implements View.OnClickListener {
    public final ArticleDetailsView view;
    public final Article article;

    public PostAuthorClickListener(ArticleDetailsView view, Article article) {
        this.view = view;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        if (view.listener != null) {
            view.listener.onAuthorSelected(article);
        }
    }
}
