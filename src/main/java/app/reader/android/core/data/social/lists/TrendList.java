/*
 * A PagedList of OpinionTextData: one page of trends plus their full count.
 */
package app.reader.android.core.data.social.lists;

import app.opinion.OpinionTextData;

public class TrendList extends PagedList<OpinionTextData> {
    public TrendList(int capacity, int total) {
        super(capacity, total);
    }
}
