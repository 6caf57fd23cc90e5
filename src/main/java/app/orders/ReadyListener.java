/*
 * Consumer that asks its IssueLoader to update whenever a non-null IssueLoadedEvent arrives. The
 * event's contents are never read, and an item of another type throws ClassCastException.
 */
package app.orders;

import io.reactivex.functions.Consumer;

public final class ReadyListener<T> implements Consumer {
    public final IssueLoader owner;

    public ReadyListener(IssueLoader issueLoader) {
        this.owner = issueLoader;
    }

    public void accept(Object obj) {
        IssueLoadedEvent issueLoadedEvent = (IssueLoadedEvent) obj;
        if (issueLoadedEvent != null) {
            this.owner.update();
        }
    }
}
