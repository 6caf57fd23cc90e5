/*
 * Final and unchanging: one access flag, fixed at construction.
 */
package app.reader.android.core.content.issues;

/** A title in an account's library: whether the account may read its issues. */
public final class IssueRecord {
    public final boolean hasAccess;

    public IssueRecord(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }
}
