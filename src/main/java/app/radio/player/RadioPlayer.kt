package app.radio.player

import android.content.Context
import android.media.MediaMetadata
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.orders.log.Logger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * The radio's player: reads a list of articles aloud, one after another, with Android's
 * TextToSpeech. It tells its state as a media session would: whether the speech engine is
 * connected, the current article's metadata and the playback state. Times are in the article's
 * own time, a fixed time for each character at normal speed.
 */
class RadioPlayer(private val context: Context) : TextToSpeech.OnInitListener {
    private val connected = MutableLiveData(false)
    private val current = MutableLiveData<MediaMetadata?>()
    private val state = MutableLiveData<PlaybackState>()

    /** Whether the speech engine is ready to speak. */
    val connectionState: LiveData<Boolean> get() = connected
    val metadata: LiveData<MediaMetadata?> get() = current
    val playbackState: LiveData<PlaybackState> get() = state

    private var tts: TextToSpeech? = null
    private var engine: String? = null
    private var forceEnglish = false
    private val main = Handler(Looper.getMainLooper())
    private val disposables = CompositeDisposable()

    var articles: List<RadioArticle> = emptyList()
        private set
    private var index = 0
    /** Where the reading is in the article's text, in characters. */
    private var offset = 0
    private var speed = 1f
    private var playing = false
    private var failed = false
    /** The utterance being spoken; the engine's news of any other is stale. */
    private var utterance: String? = null
    private var utterances = 0
    /** The offset that the utterance starts at. */
    private var spokenFrom = 0

    val article: RadioArticle? get() = articles.getOrNull(index)
    val position: Long get() = offset * MS_PER_CHAR
    val duration: Long get() = (article?.text?.length ?: 0) * MS_PER_CHAR

    /** Binds the speech engine of the package (null: the device's default) unless it is bound already. */
    fun connect(engine: String?) {
        if (tts != null && engine == this.engine) return
        tts?.shutdown()
        this.engine = engine
        connected.value = false
        tts = TextToSpeech(context, this, engine)
    }

    override fun onInit(status: Int) {
        val engine = tts ?: return
        if (status != TextToSpeech.SUCCESS) return
        engine.setOnUtteranceProgressListener(Progress())
        if (forceEnglish) engine.language = Locale.ENGLISH
        connected.value = true
        if (playing) speak() else publish()
    }

    /** Loads the articles that the radio's arguments ask for and plays from the one of issue_article_id, or the first. */
    fun open(request: Bundle) {
        state.value = state(PlaybackState.STATE_CONNECTING)
        disposables.add(Single.fromCallable { RadioPlaylist.load(request) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                articles = list
                // The article id ("issue:article") names the article after its colon.
                val wanted = request.getString("issue_article_id")?.substringAfter(':')
                index = if (wanted == null) 0 else list.indexOfFirst { it.id == wanted }
                failed = list.isEmpty() || index < 0
                index = index.coerceAtLeast(0)
                if (failed) publish() else skipTo(index, true)
            }, { error ->
                Logger.e("RadioPlayer", error)
                failed = true
                publish()
            }))
    }

    fun play() {
        if (articles.isEmpty()) return
        failed = false
        playing = true
        if (connected.value == true) speak() else publish()
    }

    fun pause() {
        playing = false
        utterance = null
        tts?.stop()
        publish()
    }

    /** Moves to the article at the index, from its start. */
    fun skipTo(index: Int, play: Boolean = playing) {
        if (index !in articles.indices) return
        this.index = index
        offset = 0
        current.value = metadata(articles[index])
        if (play) play() else publish()
    }

    fun skipToNext() = skipTo(index + 1)

    fun skipToPrevious() = skipTo(index - 1)

    fun skipToArticle(id: String) = skipTo(articles.indexOfFirst { it.id == id })

    /** Moves within the article to the start of the word at the time. */
    fun seekTo(time: Long) {
        val text = article?.text ?: return
        val at = (time / MS_PER_CHAR).toInt().coerceIn(0, text.length)
        offset = if (at == 0 || at == text.length) at else text.lastIndexOf(' ', at - 1) + 1
        if (playing) speak() else publish()
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
        if (playing) speak() else publish()
    }

    val playbackSpeed: Float get() = speed

    /** COMMAND_TTS_FORCE_ENGLISH: the engine speaks English, now or once it is connected. */
    fun sendCommand(command: String, args: Bundle) {
        if (command == COMMAND_TTS_FORCE_ENGLISH) {
            forceEnglish = true
            if (connected.value == true) tts?.language = Locale.ENGLISH
        }
    }

    fun release() {
        disposables.dispose()
        playing = false
        tts?.shutdown()
        tts = null
    }

    /** Speaks the article from the offset; the engine drops what it was saying. */
    private fun speak() {
        val engine = tts ?: return
        val text = article?.text ?: return
        val id = "radio-${++utterances}"
        utterance = id
        spokenFrom = offset
        engine.setSpeechRate(speed)
        engine.speak(text.substring(offset), TextToSpeech.QUEUE_FLUSH, null, id)
        publish()
    }

    private fun publish() {
        state.value = state(when {
            failed -> PlaybackState.STATE_ERROR
            articles.isEmpty() -> PlaybackState.STATE_CONNECTING
            playing && connected.value != true -> PlaybackState.STATE_BUFFERING
            playing -> PlaybackState.STATE_PLAYING
            offset >= (article?.text?.length ?: 0) -> PlaybackState.STATE_STOPPED
            else -> PlaybackState.STATE_PAUSED
        })
    }

    private fun state(code: Int): PlaybackState {
        var actions = PlaybackState.ACTION_PLAY_PAUSE or PlaybackState.ACTION_SEEK_TO
        if (index > 0) actions = actions or PlaybackState.ACTION_SKIP_TO_PREVIOUS
        if (index < articles.size - 1) actions = actions or PlaybackState.ACTION_SKIP_TO_NEXT
        return PlaybackState.Builder().setState(code, position, speed).setActions(actions).build()
    }

    private fun metadata(article: RadioArticle): MediaMetadata = MediaMetadata.Builder()
        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, article.id)
        .putString(MediaMetadata.METADATA_KEY_TITLE, article.headline)
        .putString(MediaMetadata.METADATA_KEY_ALBUM, article.feedName)
        .putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, article.image?.toString())
        .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, article.masthead)
        .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, article.page.toLong())
        .putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, article.pageCount.toLong())
        .putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
        .build()

    /** The engine's news, which may come on another thread: the spoken range moves the position, the end moves on. */
    private inner class Progress : UtteranceProgressListener() {
        override fun onStart(id: String) {}

        override fun onRangeStart(id: String, start: Int, end: Int, frame: Int) {
            main.post {
                if (id == utterance) {
                    offset = spokenFrom + start
                    publish()
                }
            }
        }

        override fun onDone(id: String) {
            main.post {
                if (id == utterance) {
                    utterance = null
                    if (index < articles.size - 1) {
                        skipTo(index + 1)
                    } else {
                        playing = false
                        offset = article?.text?.length ?: 0
                        publish()
                    }
                }
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onError(id: String) {
            main.post {
                if (id == utterance) {
                    playing = false
                    failed = true
                    publish()
                }
            }
        }
    }

    companion object {
        const val COMMAND_TTS_FORCE_ENGLISH = "COMMAND_TTS_FORCE_ENGLISH"

        /** The time of one character of text at normal speed. */
        const val MS_PER_CHAR = 60L
    }
}
