/*
 * One page of a server list held in an ArrayList; total is the whole list's item count, fixed when
 * the page is made, not this page's size.
 */
package app.reader.android.core.data.social.lists;

import java.util.ArrayList;

/** One page of a list on the server, and how many items the whole list has. */
public class PagedList<T> extends ArrayList<T> {
    public final int total;

    public PagedList(int capacity, int total) {
        super(capacity);
        this.total = total;
    }
}
