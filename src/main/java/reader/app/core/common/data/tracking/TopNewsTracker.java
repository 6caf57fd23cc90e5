/*
 * Builds a lazy Completable: the last-seen id reaches the user preferences only when the
 * Completable is subscribed, and apply() saves it asynchronously.
 */
package reader.app.core.common.data.tracking;

import com.evsanor.pressreader.android.di.ServiceLocator;

import io.reactivex.Completable;

/** Keeps the last top-news article that the reader saw. */
public final class TopNewsTracker {
    private TopNewsTracker() {
    }

    public static Completable track(String articleId) {
        return Completable.fromAction(() -> ServiceLocator.instance.getUserSettings().getPrefs().edit()
                .putString("top_news_last_seen", articleId).apply());
    }
}
