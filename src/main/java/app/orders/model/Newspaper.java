/*
 * Holds the name of a title as read from the newspapers table.
 */
package app.orders.model;

/** A newspaper title as an account's library names it. */
public class Newspaper {
    public final String title;

    public Newspaper(String title) {
        this.title = title;
    }
}
