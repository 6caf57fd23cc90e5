/*
 * An article row of a list. Its identity fields are fixed at construction, while its text fields
 * are filled by the repository's parse and replaced by ArticleConsumer. The ids give the adapter
 * its stable item ids and keys.
 */
package reader.app.core.common.data.article;

import java.util.ArrayList;
import java.util.List;

import app.reader.android.core.ui.feed.models.FeedItem;

/** An article of a list: its story's title and paragraphs in a language, its issue, its row's kind. */
public class ArticleItem implements FeedItem {
    public final String id;
    public final String issueId;
    public final String issueDate;
    public String title;
    public String language;
    /**
     * Filled in server order by parse; ArticleConsumer replaces the whole list.
     */
    public List<String> paragraphs = new ArrayList<>();
    /** The characters of all paragraphs; 0 until the list counts them. */
    public float textLength;
    public int viewType;

    public ArticleItem(String id, String issueId, String issueDate, int viewType) {
        this.id = id;
        this.issueId = issueId;
        this.issueDate = issueDate;
        this.viewType = viewType;
    }

    public String getId() {
        return id;
    }

    public Iterable<String> getParagraphs() throws java.io.IOException {
        return paragraphs;
    }

    @Override
    public long getItemId() {
        // Hashes the joined issue id and id, so the same pair always gives the same row id.
        return (issueId + id).hashCode();
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public String getItemKey() {
        // Slash-separated: issue "X" with article "7" gives "X/7".
        return issueId + "/" + id;
    }
}
