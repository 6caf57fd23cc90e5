/*
 * Keeps at most one subscription to issue events: subscribing drops the previous one first, and
 * only events whose issue is the very object held by the item reach the listener.
 */
package com.evsanor.pressreader.android.mylibrary;

import android.content.Context;

import com.evsanor.pressreader.android.core.events.IssueEvent;
import com.evsanor.pressreader.android.library.DownloadListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** Tells a listener, on the main thread, of each change to the download of a library item. */
public class MyLibraryWatcher {
    private Disposable subscription;

    public MyLibraryWatcher(Context context) {
    }

    public void subscribe(MyLibraryGroupItem item, DownloadListener listener) {
        // Without this, a view rebound to a new item would keep getting calls for the old one.
        unsubscribe();
        // The issue is compared with ==, so an event carrying an equal but different LibraryIssue
        // is dropped, and a null item drops every event.
        subscription = IssueEvent.observe().filter(event -> item != null && event.issue == item.issue)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> listener.onProgressChanged());
    }

    /**
     * Calling it again does nothing, since the field is set to null after disposing.
     */
    public void unsubscribe() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
