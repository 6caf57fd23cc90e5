/*
 * An outside image with the link it opens and its pixel width and height.
 */
package app.reader.shared.core.data.content;

/** A picture from outside the issue, which opens its link. */
public class ArticleImage {
    public String linkUrl;
    public String imageUrl;
    public int width;
    public int height;
}
