/*
 * A section header row whose key, and the id made from it, come from its type and optional title.
 */
package app.reader.android.core.ui.feed.models;

/** A feed's section header (view type 1): a kind of section, and the title it shows, if any. */
public class SectionModel implements FeedItem {
    public enum Type {
        RSS, TOP_NEWS
    }

    public final Type type;
    public String title;

    public SectionModel(Type type) {
        this.type = type;
    }

    @Override
    public long getItemId() {
        // The id follows the key, so changing title changes the id too; two headers with the same
        // type and title share one id.
        return getItemKey().hashCode();
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public String getItemKey() {
        // With no title set, an RSS header's key is RSS/null.
        return type + "/" + title;
    }
}
