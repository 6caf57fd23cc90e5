/*
 * Passes comment actions to the view's listener: adding a comment in the given mode, and showing
 * the whole thread for the view's article.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddCommentViewFlow;

/** What the comments of the article ask of the article view's host. */
public class CommentsThreadListener {
    public final ArticleDetailsView view;

    public CommentsThreadListener(ArticleDetailsView view) {
        this.view = view;
    }

    public void onAddComment(AddCommentViewFlow mode) {
        view.listener.onAddComment(mode);
    }

    public void onShowAll() {
        // Uses the article the view holds at click time, not one captured at construction.
        view.listener.onCommentsRequested(view.article);
    }
}
