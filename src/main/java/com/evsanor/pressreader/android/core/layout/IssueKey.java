/*
 * Value key of an issue: equals and hashCode both use cid and date, tolerating nulls through
 * Objects, so keys work in hash maps and sets.
 */
package com.evsanor.pressreader.android.core.layout;

import java.util.Date;
import java.util.Objects;

/** Names one issue: its title's cid and its date. */
public final class IssueKey {
    public final String cid;
    public final Date date;

    public IssueKey(String cid, Date date) {
        this.cid = cid;
        this.date = date;
    }

    @Override
    public boolean equals(Object other) {
        // Dates compare to the millisecond.
        return other instanceof IssueKey && Objects.equals(cid, ((IssueKey) other).cid)
                && Objects.equals(date, ((IssueKey) other).date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cid, date);
    }
}
