/*
 * Top-news adapter. loadItems fetches the feed from ArticleRepository in the requested language,
 * wrapping articles as ArticleModels and headers or other items as plain ItemModels. The
 * constructor starts the first reload at once, so the given callback runs after that first load
 * succeeds.
 */
package reader.app.core.common.ui.flow.list.adapter;

import com.evsanor.pressreader.android.di.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import app.feed.model.EmptyFeedModel;
import app.reader.android.base.flux.adapters.listeners.FlowListener;
import app.reader.android.core.ui.feed.models.FeedItem;
import pdf.source.PdfSource;
import reader.app.core.common.data.article.ArticleItem;
import reader.app.core.common.ui.flow.actions.FlowCallbacks;
import reader.app.core.common.ui.flow.items.FlowItem;
import reader.app.core.common.ui.flow.model.ArticleModel;
import reader.app.core.common.ui.flow.model.ItemModel;
import reader.app.core.common.ui.flow.translation.TranslationState;
import reader.app.core.common.ui.mode.FlowKind;

/** The top-news feed's rows from the news server: headers and stories, or the empty feed's placeholder. */
public class HomeFeedAdapter extends FlowAdapter {
    public HomeFeedAdapter(TranslationState state, FlowCallbacks callbacks, PdfSource pdfSource, FlowListener listener,
            FlowKind.Mode mode, Boolean translatable, Runnable callback) {
        super(state);
        this.pdfSource = pdfSource;
        // Set before reload(), which takes and clears it; set afterwards, it would wait for a
        // later reload.
        this.reloadCallback = callback;
        reload();
    }

    @Override
    protected List<FlowItem> loadItems(String languageIso) throws Exception {
        List<FlowItem> rows = new ArrayList<>();
        for (FeedItem item : ServiceLocator.instance.getArticleRepository().topNews(languageIso)) {
            // ArticleModel exposes the article id, while other rows return null from getArticleId.
            rows.add(new FlowItem(item instanceof ArticleItem ? new ArticleModel((ArticleItem) item) : new ItemModel(item)));
        }
        // An empty feed still gets one placeholder row, so after a successful load the list always
        // has a row.
        if (rows.isEmpty()) {
            rows.add(new FlowItem(new ItemModel(new EmptyFeedModel())));
        }
        return rows;
    }
}
