/*
 * Toggles following the author. A click posts the negated follow flag for the user to the server
 * off the main thread and parses the reply as a profile. AuthorProfileConsumer then receives it on
 * the main thread and updates the view's state and button.
 */
package app.reader.shared.core.reading.flow;

import android.view.View;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import java.net.URLEncoder;

import app.reader.shared.core.data.network.ProfileRequest;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/** Follows the author, or stops following; the server's profile then sets the button. */
public class FollowClickListener implements View.OnClickListener {
    public final ArticleDetailsView view;
    public final String userId;

    public FollowClickListener(ArticleDetailsView view, String userId) {
        this.view = view;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        // With no profile loaded the current follow state is unknown, so the click does nothing.
        if (view.authorFollowState == null) {
            return;
        }
        boolean follow = !view.authorFollowState.followedByCurrentUser;
        // The user id is URL-encoded into the path. The subscription joins the view's lifecycle
        // disposables so it is disposed with them. A failure is only printed and leaves the button
        // as it was.
        view.lifecycleDisposables.add(Single.fromCallable(() -> com.google.gson.JsonParser.parseString(ServiceLocator.instance.getNetworkClient()
                        .post("social/profiles/" + URLEncoder.encode(userId, "UTF-8") + "/follow", view.service, "", "text/plain",
                                new Pair<>("follow", follow))))
                .subscribeOn(Schedulers.io())
                .map(ProfileRequest.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AuthorProfileConsumer(view), Throwable::printStackTrace));
    }
}
