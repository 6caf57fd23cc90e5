/*
 * Handles a failed full-article load: prints the error, clears the pending-request flag and
 * refreshes the buttons, keeping the shown text.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import io.reactivex.functions.Consumer;

/** The whole article did not come: the spinner goes, the part shown stays. */
public class FullArticleErrorConsumer implements Consumer<Throwable> {
    public final ArticleDetailsView view;

    public FullArticleErrorConsumer(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void accept(Throwable error) {
        error.printStackTrace();
        // Cleared before updateButtons so the buttons no longer reflect a running request.
        view.fullArticleRequested = false;
        view.updateButtons();
    }
}
