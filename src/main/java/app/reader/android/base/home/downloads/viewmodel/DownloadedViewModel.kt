/*
 * Finds the downloaded issues on disk, publishes them as a list, and tracks which are selected for
 * deletion. Listing and deleting run on io threads and push their results into items, which the
 * bound rows observe. setEditMode and toggle emit the current list again, so those rows redraw
 * with the new selection. Its subscriptions last until onCleared.
 */
package app.reader.android.base.home.downloads.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.orders.StorageHelper
import app.orders.document.Document
import com.evsanor.pressreader.android.core.events.IssueEvent
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.theheraldeedition.android.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The issues downloaded to the device (the folders storage/issues/<cid>/<yyyyMMdd> that hold a
 * layout), newest first, and their edit mode: selected issues can be deleted.
 */
class DownloadedViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A BehaviorSubject, so a newly bound row gets the latest list at once; it emits from io
     * threads, so observers must switch to the main thread.
     */
    val items: BehaviorSubject<List<Document>> = BehaviorSubject.create()

    /** How many issues the library's row shows at once. */
    val visibleItems: BehaviorSubject<Int> = BehaviorSubject.createDefault(application.resources.getInteger(R.integer.downloaded_visible_items))

    private val editing = BehaviorSubject.createDefault(false)
    val editMode: Observable<Boolean> get() = editing

    /** The ids of the issues selected in edit mode. */
    val selected = HashSet<String>()

    private val disposables = CompositeDisposable()

    /**
     * Lists once at creation; the event subscription below is kept in disposables and ends in
     * onCleared.
     */
    init {
        load()
        // An issue whose download has finished joins the list.
        disposables.add(IssueEvent.observe().filter { it.type == IssueEvent.LAYOUT_LOADED }.subscribe { load() })
    }

    /** Lists the downloaded issues again, in the background. */
    fun load() {
        disposables.add(Single.fromCallable { downloaded() }.subscribeOn(Schedulers.io()).subscribe(items::onNext))
    }

    private fun downloaded(): List<Document> {
        // A new format for each listing, since SimpleDateFormat isn't thread-safe and listings run
        // on io threads.
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        val catalog = ServiceLocator.instance.catalogService
        // listFiles gives null for a missing folder, which is read as empty. A child folder whose
        // name doesn't parse as yyyyMMdd is skipped. An issue the catalog doesn't know becomes a
        // bare Document, kept only if isDownloaded() and titled from its layout.
        return StorageHelper.getDirectory("issues").listFiles().orEmpty().flatMap { title ->
            title.listFiles().orEmpty().mapNotNull { folder ->
                val date = runCatching { day.parse(folder.name) }.getOrNull() ?: return@mapNotNull null
                (catalog.findDocument(title.name, date) ?: Document(title.name, date, null)).takeIf { it.isDownloaded() }
                    ?.apply { if (this.title == null) this.title = layout?.optString("title") }
            }
        }.sortedByDescending { it.issueDate }
    }

    /** Edit mode on, or off with nothing selected. */
    fun setEditMode(on: Boolean) {
        if (!on) selected.clear()
        editing.onNext(on)
        // Emitting the current list again makes the bound rows redraw the selection of their
        // tiles; before the first listing there is nothing to send.
        items.value?.let { items.onNext(it) }
    }

    /** Selects the issue, or unselects it; edit mode is on while any is selected. */
    fun toggle(document: Document) {
        // remove returns false when the id wasn't there, and the id is then added. Example: with
        // selected {a}, toggle(a) empties the set and turns edit mode off.
        if (!selected.remove(document.id)) selected.add(document.id)
        setEditMode(selected.isNotEmpty())
    }

    /** Deletes the selected issues' files and leaves edit mode. */
    fun deleteSelected() {
        // Taken before setEditMode(false) clears selected; in the other order nothing would match
        // and nothing would be deleted.
        val gone = items.value.orEmpty().filter { it.id in selected }
        setEditMode(false)
        // Deletes the folders and lists again in one background task, so the next list is read
        // from disk after the deletions.
        disposables.add(Single.fromCallable { gone.forEach { it.folder.deleteRecursively() }; downloaded() }
            .subscribeOn(Schedulers.io()).subscribe(items::onNext))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
