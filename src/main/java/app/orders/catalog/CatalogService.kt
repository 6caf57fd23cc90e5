/*
 * Keeps the in-memory list of issues, fills it from the server's library reply, and starts each
 * issue's download through schedule. refresh, load and update all work on the same list under its
 * own lock. Readers get a copied snapshot from allDocuments, so iterating never races a refresh.
 * Lookups match cid and date exactly, and a downloaded issue missing from the list is still found
 * through its folder.
 */
package app.orders.catalog

import app.orders.data.Newspaper
import app.orders.data.db.DatabaseHelper
import app.orders.document.Document
import app.orders.issues.IssueStore
import app.orders.issues.tasks.IssueTaskRepository
import app.orders.schedule.IssueTask
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.core.issues.LibraryIssue
import com.evsanor.pressreader.android.di.ServiceLocator
import io.reactivex.Observable
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The user's library on the device: the issues that the server's library lists for an account,
 * each a Document whose files are fetched on the background queue. A refresh also writes the
 * titles of the account, with whether it may read them, to the newspapers table.
 */
class CatalogService(private val database: DatabaseHelper) : IssueStore, IssueTaskRepository {
    /**
     * Guarded by synchronizing on the list itself; other code reads it only through the
     * allDocuments copy.
     */
    private val documents = ArrayList<Document>()

    /** Reads the account's library (GET library); force retries downloads that failed. */
    @Throws(IOException::class)
    fun refresh(service: Service, force: Boolean) {
        val library = JSONObject(ServiceLocator.instance.networkClient.get("library", service))
        val titles = library.getJSONArray("titles")
        for (i in 0 until titles.length()) {
            val title = titles.getJSONObject(i)
            // Titles are written before issues, so a failure in the issues part still leaves the
            // titles saved.
            database.saveNewspaper(service, title.getString("cid"), title.getString("title"), title.getBoolean("hasAccess"))
        }
        val issues = library.getJSONArray("issues")
        // A new formatter is made on each call, because SimpleDateFormat keeps parse state and is
        // not safe to share between threads.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        for (i in 0 until issues.length()) {
            val issue = issues.getJSONObject(i)
            val cid = issue.getString("cid")
            // A date in any other form throws ParseException, which ends the refresh and leaves
            // the later issues unscheduled.
            val date = format.parse(issue.getString("date"))!!
            val document = synchronized(documents) {
                // Lookup and insert share one lock, so two refreshes can't both add the same cid
                // and date.
                findDocument(cid, date) ?: LibraryIssue(cid, date, issue.getString("title")).also { documents.add(it) }
            }
            // Each refresh hands the issue to the account being refreshed, so the last refresh
            // decides the owner.
            document.service = service
            schedule(document, force)
        }
    }

    fun findDocument(cid: String?, date: Date?): Document? =
        synchronized(documents) { documents.firstOrNull { it.cid == cid && it.issueDate == date } }

    /** The issue of the library, or the one downloaded to the device; null if neither. */
    fun getDocument(cid: String?, date: Date): Document? =
        findDocument(cid, date) ?: cid?.let { Document(it, date, null) }?.takeIf { it.isDownloaded() }

    val allDocuments: List<Document> get() = synchronized(documents) { ArrayList(documents) }

    /** The title, its pages sized as its newest issue on the device lays them out. */
    fun getNewspaper(service: Service?, cid: String?): Newspaper = Newspaper(cid).also { newspaper ->
        allDocuments.filter { it.cid == cid }.maxByOrNull { it.issueDate }?.layout?.optJSONArray("pages")?.optJSONObject(0)?.let {
            // getInt throws when the first page lacks width or height; when no issue is
            // downloaded, the defaults stay.
            newspaper.width = it.getInt("width")
            newspaper.height = it.getInt("height")
        }
    }

    /** The issue's files now belong to the account. */
    override fun update(issueId: String?, account: Service?) {
        // A null account keeps the current owner, and an unknown id changes nothing.
        allDocuments.firstOrNull { it.id == issueId }?.let { it.service = account ?: it.service }
    }

    /** Makes sure that the issue is downloading or downloaded: emits its document, or fails if the library lacks it. */
    override fun load(task: IssueTask): Observable<Document> = Observable.fromCallable {
        // first throws NoSuchElementException for an id that is not in the list, and fromCallable
        // turns that into the observable's error.
        allDocuments.first { it.id == task.issueId }.also { schedule(it, false) }
    }

    /** The issue's download, as the reader starts it: its IssueEvents tell the library and the reader of its files. */
    private fun schedule(document: Document, force: Boolean) {
        val issue = document as LibraryIssue
        // Skips issues that are already on the device, paused or already queued; force is only
        // passed on to startDownload.
        if (!issue.isDownloaded() && !issue.downloadPaused && !issue.isDownloadScheduled) issue.startDownload(force)
    }
}
