/*
 * Holds a picture's fields for sharing; only url has a getter, and a Size cannot change once it is
 * built.
 */
package app.reader.android.core.content.article;

/** A picture of an article, with its size, caption and byline. */
public class ArticleImage {
    public Size size;
    public Article sourceArticle;
    public String regId;
    public String url;
    public Text caption;
    public Text byline;

    public String getUrl() {
        return url;
    }

    public static class Size {
        public final int width;
        public final int height;

        /**
         * Width and height are stored as given, without checks.
         */
        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
