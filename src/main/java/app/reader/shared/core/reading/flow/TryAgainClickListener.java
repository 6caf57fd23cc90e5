/*
 * Rebinds the original article with the view's current service, source key, block, mode and
 * translation language; does nothing before any full article has been loaded.
 */
package app.reader.shared.core.reading.flow;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

/** Binds the shown article again, which loads the account's access to it anew. */
public class TryAgainClickListener implements View.OnClickListener {
    public final ArticleDetailsView view;

    public TryAgainClickListener(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.originalArticle != null) {
            view.bindArticle(view.originalArticle, view.service, view.sourceKey, view.currentBlock, view.getMode(), view.translatedLanguage);
        }
    }
}
