/*
 * The callback MyLibraryWatcher calls on each event for the watched issue; it also exposes its
 * item.
 */
package com.evsanor.pressreader.android.library;

import com.evsanor.pressreader.android.mylibrary.MyLibraryGroupItem;

/** Told when the download of a library item goes on. */
public interface DownloadListener {
    void onProgressChanged();

    MyLibraryGroupItem getMyLibraryGroupItem();
}
