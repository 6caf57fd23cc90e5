/*
 * Callers reach the source through dataSource; getProfiles ignores its issue and always succeeds
 * at once with an empty list.
 */
package app.reader.android.core.content.analytics.profiles;

import java.util.Collections;
import java.util.List;

import app.reader.android.core.content.article.Article;
import io.reactivex.Single;

/** The trackers of issues; the app's titles name none. */
public class AnalyticsRepository {
    public final DataSource dataSource = new DataSource();

    public static class DataSource {
        public Single<List<AnalyticProfile>> getProfiles(Article.Issue issue) {
            return Single.just(Collections.emptyList());
        }
    }
}
