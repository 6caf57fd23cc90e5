/*
 * Carries an issue and a change type over RxBus. post publishes an event, and observe returns an
 * Observable of IssueEvent instances only, so posters and listeners never refer to each other.
 */
package com.evsanor.pressreader.android.core.events;

import com.evsanor.pressreader.android.core.issues.LibraryIssue;
import com.evsanor.pressreader.android.events.RxBus;

import io.reactivex.Observable;

/** A change to an issue of the library, posted on the app's bus: its type says what changed. */
public class IssueEvent {
    /** The layout is (again) on the device. */
    public static final int LAYOUT_LOADED = 8;

    public final LibraryIssue issue;
    /**
     * Either LAYOUT_LOADED or one of the issue's download flags, as LibraryIssue.startDownload
     * posts them.
     */
    public final int type;

    public IssueEvent(LibraryIssue issue, int type) {
        this.issue = issue;
        this.type = type;
    }

    public static void post(IssueEvent event) {
        RxBus.post(event);
    }

    public static Observable<IssueEvent> observe() {
        return RxBus.listen(IssueEvent.class);
    }
}
