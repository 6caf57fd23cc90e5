/*
 * Carries the issue to open and two flags for the opener, both false until set.
 */
package app.reader.android.base.newspaper.open

import com.evsanor.pressreader.android.mylibrary.NewspaperInfo

/** A request to open an issue in the reading screen (the reader's OpenIssueRequest is one). */
open class OpenRequest(@JvmField val info: NewspaperInfo?) {
    /** Open it when its download is done. */
    var mustOpenOnReady = false
    var isFastPublication = false
}
