package app.orders.repository

import app.reader.android.core.content.hotzone.HotzoneController
import com.evsanor.pressreader.android.core.issues.LibraryIssue
import com.evsanor.pressreader.android.di.ServiceLocator

/** The user's issues as the library loads them, with the last hotzone status that the app learned. */
class IssueRepository : HotzoneController() {
    /** The library's issue of the id (cid and yyyyMMdd date); null when the library lacks it. */
    fun findById(id: String?): LibraryIssue? =
        ServiceLocator.instance.catalogService.allDocuments.firstOrNull { it.id == id } as? LibraryIssue

    /** The user's issues changed. */
    class ChangedEvent
}
