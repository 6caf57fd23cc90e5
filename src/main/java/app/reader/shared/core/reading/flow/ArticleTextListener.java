/*
 * Forwards a share request from the article text to the view's listener, which is not checked for
 * null here.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.shared.core.sharing.ShareType;

/** The article's text asks to share it. */
public class ArticleTextListener {
    public final ArticleDetailsView view;

    public ArticleTextListener(ArticleDetailsView view) {
        this.view = view;
    }

    public void onShare(ShareType type) {
        view.listener.onShare(type);
    }
}
