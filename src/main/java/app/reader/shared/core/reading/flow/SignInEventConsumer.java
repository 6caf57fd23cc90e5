/*
 * Reloads the full article after any sign-in. The event's contents are not read, and nothing
 * happens before an article is bound.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.shared.core.data.events.SignInEvent;
import io.reactivex.functions.Consumer;

/** A sign-in opens what the account may read: the article is fetched again. */
public class SignInEventConsumer implements Consumer<SignInEvent> {
    public final ArticleDetailsView view;

    public SignInEventConsumer(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void accept(SignInEvent event) {
        if (view.article != null) {
            view.getFullArticle();
        }
    }
}
