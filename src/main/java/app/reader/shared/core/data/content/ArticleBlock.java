/*
 * An image of the article with its id, uuid, address and pixel size; ImageBlock extends it for
 * linked images.
 */
package app.reader.shared.core.data.content;

/** A picture of an article, with its size in pixels. */
public class ArticleBlock {
    public long id;
    public String uuid;
    public String url;
    /**
     * Filled by the mapper from the image's width and height; null until set.
     */
    public Size size;

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
