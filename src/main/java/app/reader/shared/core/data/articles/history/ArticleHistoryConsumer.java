/*
 * Receives the saved keys after track runs, holding the article that was tracked.
 */
package app.reader.shared.core.data.articles.history;

import java.util.List;

import app.reader.shared.core.data.content.Article;
import io.reactivex.functions.Consumer;

/** The history kept the article. */
public class ArticleHistoryConsumer implements Consumer<List<String>> {
    public final Article article;

    public ArticleHistoryConsumer(Article article) {
        this.article = article;
    }

    @Override
    public void accept(List<String> keys) {
    }
}
