/*
 * A mutable request that set fills in one call, so one object can be reused for each article asked
 * for.
 */
package app.reader.shared.core.data.articles.loader.request;

/** An article asked for: its key, scale and place, language, issue and section. */
public class ArticleRequest {
    public String key;
    public float scale;
    public float x;
    public float y;
    public boolean full;
    public String language;
    public String issueKey;
    public String sectionKey;

    /**
     * Every field is overwritten, so nothing from the previous article carries over to the next.
     */
    public void set(String key, float scale, float x, float y, boolean full, String language, String issueKey, String sectionKey) {
        this.key = key;
        this.scale = scale;
        this.x = x;
        this.y = y;
        this.full = full;
        this.language = language;
        this.issueKey = issueKey;
        this.sectionKey = sectionKey;
    }
}
