/*
 * Copies a freshly loaded story's title and paragraphs into the article the list already holds, so
 * the row keeps its identity and position. It then posts a plain refresh, which FlowEventObserver
 * turns into a redraw of the rows.
 */
package reader.app.core.common.data.analytics.consumers;

import com.evsanor.pressreader.android.events.RxBus;

import io.reactivex.functions.Consumer;
import reader.app.core.common.data.article.ArticleItem;
import reader.app.core.common.ui.flow.list.FlowEvents;

/** Puts a loaded story into the listed article and has the lists drawn again. */
public class ArticleConsumer implements Consumer<ArticleItem> {
    private final ArticleItem article;

    public ArticleConsumer(ArticleItem article) {
        this.article = article;
    }

    @Override
    public void accept(ArticleItem loaded) {
        article.title = loaded.title;
        article.paragraphs = loaded.paragraphs;
        // Zero marks the length as not yet counted, so the list counts the new paragraphs instead
        // of keeping the old text's count.
        article.textLength = 0;
        RxBus.post(new FlowEvents.Refresh(null));
    }
}
