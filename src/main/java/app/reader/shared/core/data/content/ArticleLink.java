/*
 * A typed link with a title and a target.
 */
package app.reader.shared.core.data.content;

/** A link of an article, such as where it continues. */
public class ArticleLink {
    public LinkType type;
    public String title;
    public String target;
}
