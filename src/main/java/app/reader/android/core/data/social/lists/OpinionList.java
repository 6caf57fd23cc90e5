/*
 * A PagedList of opinions that passes capacity and total on to its parent.
 */
package app.reader.android.core.data.social.lists;

import app.opinion.Opinion;

public class OpinionList extends PagedList<Opinion> {
    public OpinionList(int capacity, int total) {
        super(capacity, total);
    }
}
