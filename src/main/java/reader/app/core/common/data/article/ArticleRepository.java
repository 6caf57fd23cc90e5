/*
 * Reads articles and the top-news feed from the news server through the service locator's network
 * client, for the active account. The calls block, so load() moves fetch onto an io thread, and
 * topNews must be called off the main thread, as FlowAdapter does. Both paths build ArticleItems
 * through parse, which takes the row's fields from the JSON and the issue date and view type from
 * the caller.
 */
package reader.app.core.common.data.article;

import com.evsanor.pressreader.android.di.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.reader.android.core.ui.feed.models.FeedItem;
import app.reader.android.core.ui.feed.models.SectionModel;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/** The articles' texts and the top-news feed from the news server, in a language (null: the original). */
public class ArticleRepository {
    /** The article's story again, in its language. */
    public Observable<ArticleItem> load(ArticleItem article) {
        // Reuses the article's own identity, language and view type; the result is a new item,
        // which ArticleConsumer copies back into the original.
        return Observable.fromCallable(() -> fetch(article.issueId, article.issueDate, article.id, article.language, article.viewType))
                .subscribeOn(Schedulers.io());
    }

    public ArticleItem fetch(String issueId, String issueDate, String id, String language, int viewType) throws Exception {
        // The reply must be one JSON object; anything else makes the JSONObject constructor throw,
        // and the Observable errors.
        String reply = ServiceLocator.instance.getNetworkClient().get("articles/text", ServiceLocator.instance.getServiceManager().getActiveService(),
                new Pair<>("issue", issueId), new Pair<>("id", id), new Pair<>("lang", language));
        return parse(new JSONObject(reply), issueDate, viewType);
    }

    /** The feed's rows: a header for each title, then its newest issue's stories, the first as the lead. */
    public List<FeedItem> topNews(String language) throws Exception {
        JSONArray rows = new JSONArray(ServiceLocator.instance.getNetworkClient().get("feed/top",
                ServiceLocator.instance.getServiceManager().getActiveService(), new Pair<>("lang", language)));
        List<FeedItem> items = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // A row without a kind throws JSONException, which fails the whole feed.
            if ("header".equals(row.getString("kind"))) {
                SectionModel header = new SectionModel(SectionModel.Type.TOP_NEWS);
                header.title = row.getString("title");
                items.add(header);
            } else {
                String issueId = row.getString("issueId");
                // The date is cut from the issue id's last eight characters, split four, two and
                // two with dashes: an id ending in ABCDEFGH gives ABCD-EF-GH. An id shorter than
                // eight characters throws.
                String date = issueId.substring(issueId.length() - 8, issueId.length() - 4) + "-" + issueId.substring(issueId.length() - 4, issueId.length() - 2) + "-" + issueId.substring(issueId.length() - 2);
                // A story right after a header gets 103, which FlowItem spans across both columns;
                // later stories get 101, one column. The lookup needs an earlier row, so the feed
                // must open with a header.
                items.add(parse(row, date, items.get(items.size() - 1) instanceof SectionModel ? 103 : 101));
            }
        }
        return items;
    }

    /**
     * A missing id, issueId, title, language or paragraphs field throws JSONException.
     */
    static ArticleItem parse(JSONObject o, String issueDate, int viewType) throws Exception {
        ArticleItem article = new ArticleItem(o.getString("id"), o.getString("issueId"), issueDate, viewType);
        article.title = o.getString("title");
        article.language = o.getString("language");
        JSONArray paragraphs = o.getJSONArray("paragraphs");
        for (int i = 0; i < paragraphs.length(); i++) {
            article.paragraphs.add(paragraphs.getString(i));
        }
        return article;
    }
}
