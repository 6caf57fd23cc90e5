/*
 * Stores the keys of read articles in the article_history preferences as one newline-joined
 * string. track calls getKeys first so each update starts from what is saved, moves the article's
 * key to the front, trims the list to 50 and saves it.
 */
package app.reader.shared.core.data.articles.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.reader.shared.core.data.content.Article;
import io.reactivex.Observable;

/** The articles read on this device, latest first (at most 50), kept in the preferences. */
public class ArticleHistory {
    public final Context context;

    public ArticleHistory(Context context) {
        this.context = context;
    }

    public Observable<List<String>> track(Article article) {
        // Nothing runs until the Observable is subscribed, and each subscription repeats the
        // update.
        return Observable.fromCallable(() -> {
            List<String> keys = getKeys();
            // Removing first keeps each key once: with keys b, a saved, tracking a gives a, b.
            keys.remove(article.getKey());
            keys.add(0, article.getKey());
            // A 51st key pushes out the oldest; the returned list is a view over keys, not a copy.
            List<String> kept = keys.subList(0, Math.min(50, keys.size()));
            // apply updates the preferences in memory at once and writes them to disk in the
            // background.
            context.getSharedPreferences("article_history", 0).edit().putString("keys", String.join("\n", kept)).apply();
            return kept;
        });
    }

    public List<String> getKeys() {
        String saved = context.getSharedPreferences("article_history", 0).getString("keys", "");
        // The empty check matters: splitting an empty string would give a list holding one empty
        // key.
        return saved.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split("\n")));
    }
}
