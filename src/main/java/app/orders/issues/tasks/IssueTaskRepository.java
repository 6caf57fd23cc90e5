package app.orders.issues.tasks;

import app.orders.document.Document;
import app.orders.schedule.IssueTask;
import io.reactivex.Observable;

/** Schedules the downloads of issues. */
public interface IssueTaskRepository {
    /** Emits the task's document once its download is scheduled (or done). */
    Observable<Document> load(IssueTask task);
}
