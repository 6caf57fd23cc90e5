/*
 * Installs a newly loaded full article in the view and redraws its info, body and buttons.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.shared.core.data.content.Article;
import io.reactivex.functions.Consumer;

/** The whole article came: it replaces the shown one. */
public class FullArticleConsumer implements Consumer<Article> {
    public final ArticleDetailsView view;

    public FullArticleConsumer(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void accept(Article article) {
        view.fullArticleRequested = false;
        view.article = article;
        // Also kept as the original, which TryAgainClickListener rebinds and a loaded translation
        // leaves untouched.
        view.originalArticle = article;
        view.articleImages = article.getImages();
        // Cleared so inline images from the previous article are not kept.
        view.inlineImages = null;
        view.bindArticleInfo();
        view.bindArticleBody();
        view.updateButtons();
        // The listener may be unset, so it is checked first.
        if (view.listener != null) {
            view.listener.onArticleUpdated(article);
        }
    }
}
