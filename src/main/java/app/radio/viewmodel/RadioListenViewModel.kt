/*
 * Turns the RadioPlayer's connection, metadata and playback state into LiveData fields for the
 * radio screen, and turns the screen's taps into player calls. It opens the player's playlist at
 * construction and releases the player in onCleared. Times are in milliseconds and map onto a seek
 * bar of 0 to PROGRESS_MAX through the duration taken from the last metadata, so metadata must
 * arrive before the times make sense. One-off requests to the screen, such as the table of
 * contents, the speed choice and an unavailable article, go through LiveEvent.
 */
package app.radio.viewmodel

import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.orders.TocPopup
import app.radio.player.RadioPlayer
import com.evsanor.pressreader.android.events.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The radio screen's state: what the player tells (connection, the article's metadata, the
 * playback state) as the screen shows it, and the screen's taps as the player's commands.
 */
class RadioListenViewModel(val player: RadioPlayer, request: Bundle) : ViewModel() {
    /** The speech engine's package; the player binds the engine that it names. */
    val ttsEngine = MutableLiveData<String?>()
    val disposables = CompositeDisposable()
    /**
     * Forwards every engine package to player.connect, which ignores a package that is already
     * bound.
     */
    private val engineObserver = Observer<String?> { player.connect(it) }

    val currentPage = MutableLiveData<Int>()
    val pageCount = MutableLiveData<Int>()
    /** The time in the article, in milliseconds. */
    val position = MutableLiveData(0)
    /** The seek bar's place, 0 to PROGRESS_MAX. */
    val progress = MutableLiveData(0)
    /** The article picture (0) or an empty child that leaves the page preview in sight (1). */
    val articleSwitcherChild = MutableLiveData(1)
    val isMastheadVisible = MutableLiveData(false)
    val isLoading = MutableLiveData(true)
    val isCountdownVisible = MutableLiveData(false)
    val isPreviewVisible = MutableLiveData(true)
    val isNextEnabled = MutableLiveData(false)
    val isPrevEnabled = MutableLiveData(false)
    val isPlaying = MutableLiveData(false)
    val isTtsSettingsEnabled = MutableLiveData(false)
    /** The time left of the article, as "-m:ss". */
    val countdown = MutableLiveData<CharSequence>("")
    val articleHeadline = MutableLiveData<CharSequence?>()
    val feedName = MutableLiveData<CharSequence?>()
    val articleImageUri = MutableLiveData<Uri?>()
    val mastheadBitmap = MutableLiveData<Bitmap?>()
    val showToc = LiveEvent<Unit>()
    val articleNotAvailable = LiveEvent<Unit>()
    /** The speeds to choose from, each with whether it is the current one. */
    val showSpeedPopup = LiveEvent<List<Pair<Float, Boolean>>>()

    private var duration = 0L
    private var seeking = false
    private var ttsDataChecked = false
    private var failed = false

    init {
        // observeForever has no lifecycle, so onCleared removes the observer.
        ttsEngine.observeForever(engineObserver)
        disposables.add(RxBus.listen(TocPopup.PageSelected::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe { player.skipToArticle("${it.document.id}-${it.page}") })
        player.open(request)
    }

    fun onConnectionStateChanged(connected: Boolean?) {
        isTtsSettingsEnabled.value = connected == true
    }

    fun onMetadataChanged(metadata: MediaMetadata?) {
        metadata ?: return
        articleHeadline.value = metadata.getString(MediaMetadata.METADATA_KEY_TITLE)
        feedName.value = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM)
        // The track number and count carry the page number and the issue's page count.
        pageCount.value = metadata.getLong(MediaMetadata.METADATA_KEY_NUM_TRACKS).toInt()
        currentPage.value = metadata.getLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER).toInt()
        // Kept for the time and seek bar arithmetic in showTime and timeOf.
        duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION)
        val image = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI)?.let { Uri.parse(it) }
        articleImageUri.value = image
        // With no picture, child 1 and the visible preview leave the page preview in sight.
        articleSwitcherChild.value = if (image != null) 0 else 1
        isPreviewVisible.value = image == null
        val masthead = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
        mastheadBitmap.value = masthead
        isMastheadVisible.value = masthead != null
    }

    fun onPlaybackStateChanged(state: PlaybackState?) {
        state ?: return
        // Buffering counts as playing, so isPlaying is true and playPauseTapped pauses while the
        // engine connects.
        isPlaying.value = state.state == PlaybackState.STATE_PLAYING || state.state == PlaybackState.STATE_BUFFERING
        isLoading.value = state.state == PlaybackState.STATE_CONNECTING || state.state == PlaybackState.STATE_BUFFERING
        isNextEnabled.value = state.actions and PlaybackState.ACTION_SKIP_TO_NEXT != 0L
        isPrevEnabled.value = state.actions and PlaybackState.ACTION_SKIP_TO_PREVIOUS != 0L
        isCountdownVisible.value = duration > 0
        // While the user drags the seek bar, the player's time doesn't move it.
        if (!seeking) showTime(state.position)
        // The news of a failure comes once, not with each state that keeps it.
        if (state.state == PlaybackState.STATE_ERROR && !failed) articleNotAvailable.value = Unit
        // Remembers the error so that a later STATE_ERROR for the same failure raises no second
        // event.
        failed = state.state == PlaybackState.STATE_ERROR
    }

    private fun showTime(time: Long) {
        position.value = time.toInt()
        // 6000 ms of a 24000 ms article is 250 of 1000; with no duration, the progress is 0.
        progress.value = if (duration > 0) (time * PROGRESS_MAX / duration).toInt() else 0
        val left = (duration - time).coerceAtLeast(0) / 1000
        // 24000 ms less 6000 ms leaves 18 s, shown as -0:18.
        countdown.value = "-%d:%02d".format(left / 60, left % 60)
    }

    /**
     * The reverse of showTime: 250 on a 24000 ms article is 6000 ms.
     */
    private fun timeOf(progress: Int) = progress * duration / PROGRESS_MAX

    /** True the first time only: the screen checks the voice data once. */
    fun checkTtsData() = !ttsDataChecked.also { ttsDataChecked = true }

    /** The voice data is being installed: the reading stops meanwhile. */
    fun onInstallTtsData() = player.pause()

    fun showTOCDialog() {
        showToc.value = Unit
    }

    /**
     * Goes by isPlaying, so a tap while buffering pauses.
     */
    fun playPauseTapped() = if (isPlaying.value == true) player.pause() else player.play()

    fun forwardTapped() = player.skipToNext()

    fun backwardTapped() = player.skipToPrevious()

    fun forward15Tapped() = player.seekTo(player.position + SKIP)

    /**
     * The player clamps the time, so going back 15 s from 10 s in reads from the start.
     */
    fun backward15Tapped() = player.seekTo(player.position - SKIP)

    /** The user's finger is on the seek bar: the player's time no longer moves it. */
    fun segmentTaping() {
        seeking = true
    }

    /** The user dragged the seek bar to the place: the player reads from there. */
    fun segmentTapped(progress: Int) {
        seeking = false
        // The player snaps the time back to a word start.
        player.seekTo(timeOf(progress))
    }

    /** Shows the time of the seek bar's place. */
    fun updateSeekTime(progress: Int) {
        // Moves only the shown time while dragging; progress and countdown wait for the player.
        position.value = timeOf(progress).toInt()
    }

    fun speedPopupTapped() {
        // Marks a speed as current only on exact equality, so a speed not in SPEEDS marks none.
        showSpeedPopup.value = SPEEDS.map { it to (it == player.playbackSpeed) }
    }

    fun speedSelected(speed: Float) = player.setSpeed(speed)

    override fun onCleared() {
        ttsEngine.removeObserver(engineObserver)
        disposables.dispose()
        player.release()
    }

    /** A one-off event: each value reaches one observer once, and no view made later. */
    class LiveEvent<T> : MutableLiveData<T>() {
        private val pending = AtomicBoolean(false)

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // Each event reaches only the first observer that sees it with pending set; later
            // observers and re-created views get nothing until the next setValue.
            super.observe(owner, Observer { if (pending.compareAndSet(true, false)) observer.onChanged(it) })
        }

        override fun setValue(value: T?) {
            // Set before the dispatch so the wrapping observers see it.
            pending.set(true)
            super.setValue(value)
        }
    }

    companion object {
        const val PROGRESS_MAX = 1000
        const val SKIP = 15_000L
        val SPEEDS = listOf(0.75f, 1f, 1.25f, 1.5f, 2f)
    }
}
