/*
 * Holds the order screen's state and does its slow work off the main thread: it loads the dates
 * the server offers for a title and the issue's cover, and polls the device for the issue's
 * download. Results come back on the main thread and go out through Rx subjects, and updateState
 * derives the switch, cover visibility and order button from newspaper, result, offeredDates,
 * subscribeAllowed and loading. newspaper and result must be set before the loads, selectDate or
 * order run; updateState waits for them. Every background job goes into one CompositeDisposable
 * that onCleared disposes.
 */
package app.home.order.model

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import app.core.OrderHandler
import app.core.subscription.local.SubscriptionLookup
import app.orders.StorageHelper
import app.orders.data.Newspaper
import com.evsanor.pressreader.android.BaseActivity
import com.evsanor.pressreader.android.core.catalog.IssueDateInfo
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.theheraldeedition.android.R
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The order screen's state: the issue of a title and date that it offers, the dates that the
 * server offers for the title, the issue's cover thumbnail, the account's subscription to the
 * title on this device, and the issue's download once it is ordered. Its subjects and observables
 * carry that state to the screen's views.
 */
class OrderViewModel(application: Application) : AndroidViewModel(application) {
    /** The radio's player while the screen plays one; the screen releases it when it pauses. */
    class ListenManager {
        var player: MediaPlayer? = null
    }

    /** A thumbnail as a view shows it: its size, and its image once that is loaded. */
    class ThumbnailState(val width: Int, val height: Int) {
        var bitmap: Bitmap? = null

        /** Told when the image comes. */
        var listener: (() -> Unit)? = null
    }

    /** The subscribe switch: shown when the account may subscribe to titles, on when it is subscribed to this one. */
    data class SubscribeState(val allowed: Boolean, val subscribed: Boolean)

    /** The issue's download on the device: the part done in percent (negative: none), and whether it failed. */
    data class DownloadState(val percent: Int, val failed: Boolean)

    /**
     * A ViewModel outlives the screen's configuration changes, so the player lives here, and
     * onCleared releases it.
     */
    val listenManager = ListenManager()
    /**
     * Accessing a lateinit property before it is set throws, which is why updateState checks both
     * first.
     */
    lateinit var newspaper: Newspaper
    lateinit var result: OrderHandler.Result
    /**
     * The cover's size at the time loadThumbnail or createThumbnailState runs; it is part of the
     * stored file's name, so another size loads and stores another file.
     */
    var thumbnailWidth = 0
    var thumbnailHeight = 0

    /**
     * Whether the current issue supports the radio; sent on each changed download state and on
     * each date picked.
     */
    val radioSupported: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /** Whether the calendar shows; each value also binds it anew to the offered dates. */
    val calendarDates: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /** The dates of the title's issues that the server offers, newest first; null until they are loaded. */
    @Volatile
    var offeredDates: List<Date>? = null
        private set

    /** The account may subscribe to titles, as its client config says. */
    @Volatile
    var subscribeAllowed = false

    /**
     * While true, updateState hides the cover and disables the order button.
     */
    @Volatile
    private var loading = false
    private var activity: WeakReference<BaseActivity>? = null
    private val disposables = CompositeDisposable()
    /**
     * The poll starts on the first attach only, however often the screen attaches again.
     */
    private var watching = false

    private val subscribeSubject = BehaviorSubject.create<SubscribeState>()
    private val visibilitySubject = BehaviorSubject.create<Boolean>()
    private val buttonSubject = BehaviorSubject.create<Boolean>()
    /**
     * Starts at -1 and not failed, so subscribers see the no-download state before the first poll.
     */
    private val download = BehaviorSubject.createDefault(DownloadState(-1, false))
    /**
     * Unlike the BehaviorSubjects, these PublishSubjects replay nothing: a subscriber that comes
     * later misses earlier subscription changes and dates.
     */
    private val stored = PublishSubject.create<Boolean>()
    private val dateChanges = PublishSubject.create<Date>()
    /**
     * Holds the latest cover with its date, so a thumbnail state made after the load still gets
     * it, and the date lets each state take only its own issue's cover.
     */
    private val thumbnails = BehaviorSubject.create<Pair<Date, Bitmap>>()

    val subscribeEnabled: Observable<SubscribeState> = subscribeSubject
    val issueVisibility: Observable<Boolean> = visibilitySubject
    val buttonEnabled: Observable<Boolean> = buttonSubject
    /**
     * Each field is de-duplicated on its own, so a change in percent alone doesn't re-send the
     * text or the error flag unless they change too.
     */
    val progress: Observable<Int> = download.map { it.percent }.distinctUntilChanged()
    val progressText: Observable<String> = download.map { progressText(it) }.distinctUntilChanged()
    val progressError: Observable<Boolean> = download.map { it.failed }.distinctUntilChanged()

    /** Each change of the subscription to the title: on or off. */
    val issueStore: Observable<Boolean> = stored

    /** Each date picked: the screen binds the thumbnail and the date anew. */
    val thumbnailState: Observable<Date> = dateChanges

    /** The screen's activity, over which an order shows its dialogs. From then on the issue's download is watched. */
    fun attach(activity: BaseActivity) {
        // The activity is held weakly so the view model doesn't keep a destroyed one alive; each
        // attach replaces it.
        this.activity = WeakReference(activity)
        if (watching) return
        watching = true
        // interval ticks on Rx's computation scheduler, so downloadState checks the files off the
        // main thread every 250 ms, and distinctUntilChanged passes on only changes, such as 0 to
        // 33 when the first archive appears.
        disposables.add(Observable.interval(0, 250, TimeUnit.MILLISECONDS)
            .map { downloadState() }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                download.onNext(it)
                radioSupported.onNext(newspaper.isRadioSupported())
            })
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        updateState()
    }

    /** The switch, and the issue and OK button: the issue shows unless the server's dates leave its date out; it is ordered only on one of them. */
    @Synchronized
    fun updateState() {
        // Before both are set there is nothing to derive, so nothing is emitted.
        if (!::newspaper.isInitialized || !::result.isInitialized) return
        subscribeSubject.onNext(SubscribeState(subscribeAllowed, result.subscribed))
        val dates = offeredDates
        // Dates still unknown (null) show the cover with the button off; with the issue's date in
        // the list, it shows with the button on; an empty list, as after a failed load, hides the
        // cover and keeps the button off.
        visibilitySubject.onNext(!loading && (dates == null || newspaper.issueDate in dates))
        buttonSubject.onNext(!loading && dates != null && newspaper.issueDate in dates)
    }

    /** Loads the dates that the server offers for the title (none when it can't be reached), then binds the calendar to them. */
    fun loadCalendar() {
        val cid = newspaper.cid
        val service = result.service
        disposables.add(Single.fromCallable {
            try {
                // The reply's dates array holds yyyy-MM-dd strings, and each is parsed in turn.
                val dates = JSONObject(ServiceLocator.instance.networkClient.get("issues/dates", service, "cid" to cid)).getJSONArray("dates")
                // A new SimpleDateFormat for each load, since the class isn't thread-safe and this
                // runs on an io thread.
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                (0 until dates.length()).map { format.parse(dates.getString(it))!! }
            } catch (e: Exception) {
                // Any failure, of the network or of parsing, gives an empty list, which
                // updateState reads as no date offered.
                emptyList<Date>()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { dates ->
                offeredDates = dates
                updateState()
                // Sending the calendar's current value again, only when it has one, binds the
                // calendar to the new dates without changing whether it shows.
                calendarDates.value?.let { calendarDates.onNext(it) }
            })
    }

    /** Loads the issue's cover at the thumbnail's size: from the thumbnail store on the device, else from the server into it. */
    fun loadThumbnail() {
        // Copied before going off the thread, so a date picked meanwhile changes neither which
        // cover this load fetches nor the date it is tagged with.
        val cid = newspaper.cid
        val date = newspaper.issueDate
        val width = thumbnailWidth
        val height = thumbnailHeight
        val service = result.service
        disposables.add(Maybe.fromCallable<Bitmap> {
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
            // The name joins cid, day and size, so the same issue's covers at 200x300 and at
            // 100x150 are stored apart.
            val file = File(StorageHelper.getDirectory("store_thumbnail"), "$cid-$day-${width}x$height.png")
            try {
                if (!file.exists()) {
                    // The download goes to the temp directory and is renamed only after it
                    // returns, so a download that fails part way leaves nothing at the store path.
                    val temp = File(StorageHelper.getDirectory("temp"), file.name)
                    ServiceLocator.instance.networkClient.download("issues/thumbnail", service, temp,
                        "cid" to cid, "date" to day, "width" to width, "height" to height)
                    temp.renameTo(file)
                }
                // decodeByteArray gives null for bytes it can't decode, and a null from the
                // callable completes the Maybe empty, so no cover is emitted.
                file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            } catch (e: IOException) {
                // An I/O failure ends the same way: an empty Maybe and no cover.
                null
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { thumbnails.onNext(date to it) })
    }

    /** The issue's thumbnail for a view; its image comes when the issue's cover is loaded, while the disposables last. */
    fun createThumbnailState(disposables: CompositeDisposable): ThumbnailState {
        val state = ThumbnailState(thumbnailWidth, thumbnailHeight)
        val date = newspaper.issueDate
        // The date filter keeps another date's cover out of this state; thumbnails replays its
        // last value, so a cover already loaded arrives at once.
        disposables.add(thumbnails.filter { it.first == date }.subscribe {
            state.bitmap = it.second
            // The listener is read only when the image comes, so a view can set it after the state
            // is made.
            state.listener?.invoke()
        })
        return state
    }

    /**
     * Uses the full style in the device's locale, so the wording and order of the date differ by
     * language.
     */
    fun formattedDate(): String = DateFormat.getDateInstance(DateFormat.FULL).format(newspaper.issueDate)

    /** Another issue of the title: the date, the thumbnail, the radio and the download follow it. */
    fun selectDate(date: Date) {
        newspaper.issueDate = date
        // issueDateInfo is rebuilt after the date is set, so the order result describes the new
        // date.
        result.issueDateInfo = IssueDateInfo(newspaper)
        radioSupported.onNext(newspaper.isRadioSupported())
        updateState()
        loadThumbnail()
        // Emitted last, so the screen rebinds with the new date, state and thumbnail load already
        // in place.
        dateChanges.onNext(date)
    }

    /** Subscribes the account to the title on this device, or ends that. */
    fun setSubscribed(subscribed: Boolean) {
        // Returning when nothing changes skips the save and the issueStore emission, as when the
        // switch is set to the value it already has.
        if (subscribed == result.subscribed) return
        SubscriptionLookup.save(newspaper.cid, result.service, subscribed)
        result.subscribed = subscribed
        updateState()
        stored.onNext(subscribed)
    }

    /** Orders the issue on the account over the attached activity; once it is ordered, its download shows. */
    fun order() {
        val activity = activity?.get() ?: return
        // The issue id is the cid followed by the date as yyyyMMdd, with no separator.
        val id = newspaper.cid + SimpleDateFormat("yyyyMMdd", Locale.US).format(newspaper.issueDate)
        val helper = ServiceLocator.instance.createOrderHelper(activity).setIssue(id, result.service)
        // With no account there is no account state to check: the server's reply asks for a sign-in.
        if (result.service != null) helper.startOrder() else helper.run { loading = true; reloadIssue() }
    }

    /** A tap on the download's progress: a failed download is tried again (the library's forced refresh). */
    fun onProgressClicked() {
        // Without an account there is nothing to refresh.
        val service = result.service ?: return
        // Only a failed download is retried; a tap while it runs or after it finishes does
        // nothing.
        if (download.value?.failed != true) return
        disposables.add(Completable.fromAction {
            try {
                ServiceLocator.instance.catalogService.refresh(service, true)
            } catch (e: Exception) {
                // the download stays failed, and another tap tries again
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe())
    }

    /** The radio screen's arguments for the issue: issue_cid and issue_date (yyyyMMdd). */
    fun radioArgs() = Bundle().apply {
        putString("issue_cid", newspaper.cid)
        putString("issue_date", SimpleDateFormat("yyyyMMdd", Locale.US).format(newspaper.issueDate))
    }

    /** The issue's files on the device: the two page archives, then the layout, each a third. */
    private fun downloadState(): DownloadState {
        // No document for the cid and date means nothing is downloaded yet: -1 percent, not
        // failed.
        val document = ServiceLocator.instance.catalogService.findDocument(newspaper.cid, newspaper.issueDate)
            ?: return DownloadState(-1, false)
        // Integer division makes 0, 1, 2 or 3 existing files give 0, 33, 66 or 100.
        val parts = listOf(document.lowResArchive, document.hiResArchive, document.layoutFile).count { it.exists() }
        // A download that failed and then finished counts as done, not failed.
        return DownloadState(parts * 100 / 3, document.downloadFailed && !document.isDownloaded())
    }

    private fun progressText(state: DownloadState): String {
        val context = getApplication<Application>()
        // Failure is checked first, so a failed download reads as failed even at 66; the -1 of no
        // document shows as 0 through maxOf.
        return when {
            state.failed -> context.getString(R.string.order_download_failed)
            state.percent >= 100 -> context.getString(R.string.order_downloaded)
            else -> context.getString(R.string.order_downloading, maxOf(state.percent, 0))
        }
    }

    override fun onCleared() {
        // Disposing stops the poll and any load still running, so their results reach no subject.
        disposables.dispose()
        // Cleared after release so no released player is kept.
        listenManager.player?.release()
        listenManager.player = null
    }
}
