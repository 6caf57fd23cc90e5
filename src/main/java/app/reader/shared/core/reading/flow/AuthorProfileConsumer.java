/*
 * Receives an author's UserProfile, stores it as the view's follow state and refreshes the follow
 * button from it.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.profile.UserProfile;
import io.reactivex.functions.Consumer;

/** The author's profile came: the follow button shows whether the reader follows them. */
public class AuthorProfileConsumer implements Consumer<UserProfile> {
    public final ArticleDetailsView view;

    public AuthorProfileConsumer(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void accept(UserProfile profile) {
        // FollowClickListener reads this field: it ignores clicks while the field is null and
        // otherwise sends its negation.
        view.authorFollowState = profile;
        view.updateFollowButton();
    }
}
