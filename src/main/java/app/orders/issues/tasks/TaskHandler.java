/*
 * Receives the document of a scheduled IssueTask and logs whether its layout is already on the
 * device.
 */
package app.orders.issues.tasks;

import app.orders.document.Document;
import app.orders.log.Logger;
import app.orders.schedule.IssueTask;
import io.reactivex.functions.Consumer;

/** Logs where a scheduled issue stands. */
public final class TaskHandler implements Consumer<Document> {
    public final IssueTask task;

    public TaskHandler(IssueTask task) {
        this.task = task;
    }

    @Override
    public void accept(Document document) {
        // Logs, for example, "<issueId> is downloading" under the tag IssueTask at info level.
        Logger.instance.info("IssueTask", "%s %s", new Object[]{task.issueId,
                document.isDownloaded() ? "is on the device" : "is downloading"});
    }
}
