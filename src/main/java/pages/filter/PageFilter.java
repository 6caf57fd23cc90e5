/*
 * Tests page numbers against the one-based range 1 to pageCount, so a count of 0 or less accepts
 * no page.
 */
package pages.filter;

/** The page numbers 1 to pageCount of an issue. */
public class PageFilter {
    public final int pageCount;

    public PageFilter(int pageCount) {
        this.pageCount = pageCount;
    }

    public boolean contains(int pageNumber) {
        return pageNumber >= 1 && pageNumber <= pageCount;
    }
}
