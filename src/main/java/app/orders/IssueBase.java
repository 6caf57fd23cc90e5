/*
 * Read-only accessors shared by issue types: cid, issue date, title and whether the issue is free.
 */
package app.orders;

import java.util.Date;

public interface IssueBase {
    String getCid();

    Date getIssueDate();

    String getTitle();

    boolean isFree();
}
