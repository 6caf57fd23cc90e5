/*
 * Holds an issue id and a note as final public fields, set once by the constructor.
 */
package app.orders.schedule;

/** Work to do on an issue: its id (cid followed by the yyyyMMdd date) and a note. */
public final class IssueTask {
    public final String issueId;
    public final String note;

    public IssueTask(String issueId, String note) {
        this.issueId = issueId;
        this.note = note;
    }
}
