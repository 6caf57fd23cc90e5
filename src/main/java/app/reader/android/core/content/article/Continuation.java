/*
 * Reaches the starting page through pageRef.page; both links start null.
 */
package app.reader.android.core.content.article;

/** Where an article continues from: the page that it began on. */
public class Continuation {
    public PageRef pageRef;

    public PageRef getPageRef() {
        return pageRef;
    }

    public static class PageRef {
        public Page page;
    }
}
