/*
 * Looks up a library issue by id: first among the catalog service's documents, else by rebuilding
 * one from the id's cid and date when its files are on the device. A rebuilt issue is cached in
 * the stored map. findById is synchronized, so that map is only read and written under the
 * repository's lock.
 */
package app.orders.repository

import app.orders.document.Document
import app.reader.android.core.content.hotzone.HotzoneController
import com.evsanor.pressreader.android.core.issues.LibraryIssue
import com.evsanor.pressreader.android.di.ServiceLocator
import java.text.SimpleDateFormat
import java.util.Locale

/** The user's issues as the library loads them, with the last hotzone status that the app learned. */
class IssueRepository : HotzoneController() {
    /** The issues on the device that the catalog has not listed since the app started, by id. */
    private val stored = HashMap<String, LibraryIssue>()

    /**
     * The library's issue of the id (cid and yyyyMMdd date): the catalog's, else one whose files
     * are on the device; null when there is neither.
     */
    @Synchronized
    fun findById(id: String?): LibraryIssue? {
        id ?: return null
        (ServiceLocator.instance.catalogService.allDocuments.firstOrNull { it.id == id } as? LibraryIssue)?.let { return it }
        // The last eight characters must parse as yyyyMMdd, and the cid is everything before them.
        // An id whose tail fails to parse returns null.
        val date = runCatching { SimpleDateFormat("yyyyMMdd", Locale.US).parse(id.takeLast(8)) }.getOrNull() ?: return null
        // A cached issue wins. Otherwise a new issue is kept, and cached, only when isDownloaded()
        // holds, so an issue not on the device is rebuilt and checked again on each lookup.
        return stored[id] ?: LibraryIssue(id.dropLast(8), date, null).takeIf { it.isDownloaded() }?.also {
            it.title = (it as Document).layout?.optString("title")
            it.service = ServiceLocator.instance.serviceManager.currentService
            stored[id] = it
        }
    }

    /** The user's issues changed. */
    class ChangedEvent
}
