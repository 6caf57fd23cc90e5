/*
 * Shows a loaded translation in place of the current article text and makes the disclaimer
 * visible.
 */
package app.reader.shared.core.reading.flow;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.shared.core.data.content.Article;
import app.reader.shared.core.data.translation.TranslationRequest;
import io.reactivex.functions.Consumer;

/** The translation came: it is shown in place of the text, under its disclaimer. */
public class TranslationLoadedConsumer implements Consumer<Article> {
    public final ArticleDetailsView view;
    public final TranslationRequest.Info info;

    public TranslationLoadedConsumer(ArticleDetailsView view, TranslationRequest.Info info) {
        this.view = view;
        this.info = info;
    }

    @Override
    public void accept(Article article) {
        view.listener.showProgress(false);
        // Only article changes; originalArticle keeps the untranslated text, which
        // TryAgainClickListener rebinds together with this language.
        view.article = article;
        view.articleImages = article.getImages();
        view.inlineImages = null;
        // Recorded so that a rebind asks for the same language again.
        view.translatedLanguage = info;
        view.translationDisclaimer.setVisibility(View.VISIBLE);
        view.bindArticleInfo();
        view.bindArticleBody();
        // Unlike FullArticleConsumer, this uses the listener without a null check.
        view.listener.onArticleUpdated(article);
    }
}
