/*
 * Holds a page's width and height; Page sets both to 0 when they are absent.
 */
package app.orders.model;

/** A page's size in the layout's units. */
public class PageSize {
    public final int width;
    public final int height;

    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
