/*
 * Runs the radio listening screen. It gets a view model from the radio component's factory, copies
 * the view model's live data onto the toolbar, preview, playback controls, seek bar and dot pager,
 * and passes taps back to the view model. It looks up the issue from the cid and date in the
 * arguments. When PDF is supported and the issue has a PDF, it opens a PdfSource that the table of
 * contents uses. Text-to-speech voice data is handled through a chain of activity results: request
 * 10001 leads to a data check under 10002, and a failed check asks the user to install again or
 * close the screen.
 */
package app.radio.tts

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech.Engine
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map

import com.evsanor.pressreader.android.radio.ui.widget.HomeFeedRadioPagePreview
import com.evsanor.pressreader.android.radio.ui.widget.RadioPagePreview
import com.evsanor.pressreader.android.view.DotPager
import com.evsanor.theheraldeedition.android.R

import ep.odyssey.PdfDocument

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Locale

import app.payment.BaseFragment
import app.orders.TocPopup
import app.orders.document.Document
import app.orders.log.Logger
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import app.radio.di.RadioComponent
import app.radio.di.RadioComponentImpl
import app.radio.events.OnPreferenceUpdatedNotification
import app.radio.viewmodel.RadioListenViewModel

import pdf.source.PdfSource

class RadioListenFragment : BaseFragment {

    /**
     * The bundle goes to the base class, and onCreateView later reads issue_cid and issue_date
     * from args.
     */
    constructor(args: Bundle) : super(args)

    /**
     * This is assigned at the top of onCreateView from the radio component, so any read before
     * that throws because the field is lateinit.
     */
    internal lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * This is created in onCreateView only when activity is non-null. A missing issue_cid selects
     * the home-feed variant.
     */
    private var preview: RadioPagePreview? = null

    private lateinit var viewModel: RadioListenViewModel
    /**
     * This is non-null only when the issue was found, PDF is supported and the issue has a PDF.
     * Without it, a table-of-contents request shows nothing.
     */
    private var pdfSource: PdfSource? = null
    private var issue: Document? = null
    /**
     * This holds the popup most recently opened by the showToc observer, and onDestroy dismisses
     * it.
     */
    private var tocPopup: TocPopup? = null

    /**
     * These view references start as null and are filled in onCreateView. Observers reach them
     * through ?., so an update that arrives while one is null is dropped.
     */
    private var articleSwitcher: ViewSwitcher? = null
    private var articleImage: ImageView? = null
    private var speedButton: ImageView? = null
    private var toolbarTitle: TextView? = null
    private var mastheadImage: ImageView? = null
    private var positionText: TextView? = null
    private var dotPager: DotPager? = null
    /**
     * This is null until the first onCreateView. After that it holds the disposable added most
     * recently, which the next onCreateView removes from the view model's disposables.
     */
    private var preferenceSubscription: Disposable? = null

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * is used only to defer showing the table-of-contents popup.
     */
    private val handler = Handler()

    // action 0: cancel button, 1: ok button, 2: neutral button
    private class TtsDialogClickListener(private val action: Int,
                                         private val fragment: Any,
                                         private val msg: Any? = null,
                                         private val onDismiss: Any? = null,
                                         private val okButtonMsg: Any? = null,
                                         private val onOk: Any? = null,
                                         private val neutralButtonMsg: Any? = null,
                                         private val onNeutral: Any? = null)
        : DialogInterface.OnClickListener {
        // Every valid action dismisses the dialog before it runs the matching callback. A callback
        // that is null or is not a Runnable is skipped by the safe cast. For example, the cancel
        // button of installTtsData's error dialog only dismisses, because it is given no
        // onDismiss.
        override fun onClick(dialog: DialogInterface, id: Int) {
            when(action) {
                0 -> {
                    dialog.dismiss()
                    (onDismiss as? Runnable?)?.run()
                }
                1 -> {
                    dialog.dismiss()
                    (onOk as? Runnable?)?.run()
                }
                2 -> {
                    dialog.dismiss()
                    (onNeutral as? Runnable?)?.run()
                }
                else -> throw NullPointerException()
            }
        }
    }

    // action 0: install TTS data, 1: close the screen
    private class TtsActionRunnable(private val action: Int, private val target: Any) : Runnable {
        /**
         * The target is cast to RadioListenFragment. Action 0 restarts the install under request
         * 10001, so its result enters the check chain again. Action 1 closes the screen.
         */
        override fun run() {
            when(action) {
                0 -> (target as RadioListenFragment).installTtsData(10001)
                1 -> (target as RadioListenFragment).finish()
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * The view model is told about the install before the launch, so it hears of the install even
     * when no activity can handle the intent. In that case the failure is logged and a
     * non-cancelable error dialog appears, whose only button dismisses it.
     */
    private fun installTtsData(requestCode: Int) {
        val intent = Intent()
        intent.action = Engine.ACTION_INSTALL_TTS_DATA
        try {
            viewModel.onInstallTtsData()
            startActivityForResult(intent, requestCode)
        } catch (ex: ActivityNotFoundException) {
            Logger.e("RadioViewController", ex)
            view?.context?.let { ctx ->
                AlertDialog.Builder(ctx)
                        .setTitle(R.string.error_dialog_title)
                        .setMessage(R.string.error_tts_not_supported)
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.btn_cancel), TtsDialogClickListener(0, this@RadioListenFragment))
                        .show()
            }
        }
    }

    /**
     * The command name is sent with an empty bundle. Applying it is left to the player.
     */
    private fun forceTtsEnglish() {
        val args = Bundle()
        viewModel.player.sendCommand("COMMAND_TTS_FORCE_ENGLISH", args)
    }

    /**
     * Nothing is shown once the screen is finishing or has no view. The dialog cannot be
     * cancelled, so the user must press a button. Each button gets its own listener, and the three
     * listeners carry the same payload and differ only in their action code.
     */
    private fun showTtsDialog(msg: String, okButtonMsg: String, neutralButtonMsg: String?,
                              onOk: Runnable?, onDismiss: Runnable?, onNeutral: Runnable?) {
        if (isFinishing) {
            return
        }

        view?.context?.let { ctx ->
            AlertDialog.Builder(ctx)
                    .setTitle(null)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.btn_cancel), TtsDialogClickListener(0, this@RadioListenFragment, msg, onDismiss, okButtonMsg, onOk, neutralButtonMsg, onNeutral))
                    .setPositiveButton(okButtonMsg, TtsDialogClickListener(1, this@RadioListenFragment, msg, onDismiss, okButtonMsg, onOk, neutralButtonMsg, onNeutral))
                    .setNeutralButton(neutralButtonMsg, TtsDialogClickListener(2, this@RadioListenFragment, msg, onDismiss, okButtonMsg, onOk, neutralButtonMsg, onNeutral))
                    .show()
        }
    }

    /**
     * Request 10000 forces English directly. Request 10001 means the install activity returned;
     * its result code is ignored and a voice-data check is started. For example, if the user backs
     * out of the install, the check fails, the dialog's OK installs again and control returns here
     * under 10001. The base class is called for every request code, handled or not.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            10000 -> {
                forceTtsEnglish()
            }
            10001 -> {
                try {
                    val intent = Intent(Engine.ACTION_CHECK_TTS_DATA)
                    startActivityForResult(intent, 10002)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            10002 -> {
                // Any result other than CHECK_VOICE_DATA_PASS is treated as missing voice data.
                // The dialog's OK starts a new install and its cancel closes the screen.
                if (resultCode == Engine.CHECK_VOICE_DATA_PASS) {
                    forceTtsEnglish()
                } else {
                    showTtsDialog(getString(R.string.tts_not_installed),
                            getString(R.string.btn_ok),
                            null,
                            TtsActionRunnable(0,this),
                            TtsActionRunnable(1,this),
                            null)
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The player observers are tied to the fragment's own lifecycle. All the other observers use
     * viewLifecycleOwner, and each of them writes to views through null-safe references or fresh
     * lookups.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        viewModelFactory = (RadioComponent.component as RadioComponentImpl).viewModelFactoryProvider.get()

        viewModel = ViewModelProvider(viewModelStore, viewModelFactory).get(RadioListenViewModel::class.java)
        viewModel.apply {
            player.connectionState.observe(this@RadioListenFragment, Observer { state ->
                onConnectionStateChanged(state)
            })
            player.metadata.observe(this@RadioListenFragment, Observer { metadata ->
                onMetadataChanged(metadata)
            })
            player.playbackState.observe(this@RadioListenFragment, Observer { state ->
                onPlaybackStateChanged(state)
            })
            // The engine is seeded from user settings before the subscription is made, so it has a
            // value even if no preference update ever arrives.
            ttsEngine.value = ServiceLocator.getInstance().userSettings.ttsEngine
            // The engine is read again after every preference update. The subscription goes into
            // the view model's disposables, so its lifetime follows the view model; a new view's
            // subscription replaces the one of the view before.
            preferenceSubscription?.let { disposables.remove(it) }
            val disposable = RxBus.listen(OnPreferenceUpdatedNotification::class.java)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe {
                        ttsEngine.value = ServiceLocator.getInstance().userSettings.ttsEngine
                    }
            preferenceSubscription = disposable
            disposables.add(disposable)
            // The voice data is checked once for the screen, through the same chain as after an install.
            if (checkTtsData()) onActivityResult(10001, Activity.RESULT_CANCELED, null)
        }

        // Pages are treated as 1-based and dots as 0-based, so page 3 marks dot 2.
        viewModel.currentPage.map { page -> page - 1 }.observe(viewLifecycleOwner, Observer { dot ->
            dotPager?.currentDot = dot
        })
        viewModel.pageCount.observe(viewLifecycleOwner, Observer { count -> dotPager?.dotCount = count })
        viewModel.showSpeedPopup.observe(viewLifecycleOwner, Observer { speeds -> speedButton?.let { showSpeedPopup(it, speeds) } })
        // Position is in milliseconds and integer division drops the remainder. For example,
        // 125900 becomes 125 seconds, which displays as "2:05".
        viewModel.position.map { position -> position / 1000 }.observe(viewLifecycleOwner, Observer { seconds ->
            positionText?.text = formatTime(seconds)
        })
        viewModel.isMastheadVisible.observe(viewLifecycleOwner, Observer { visible ->
            mastheadImage?.visibility = if (visible) View.VISIBLE else View.GONE
        })
        viewModel.articleSwitcherChild.observe(viewLifecycleOwner, Observer { child ->
            articleSwitcher?.displayedChild = child
        })
        // This observer and several after it look the view up by id on every update rather than
        // keeping a field.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer { visible ->
            view?.findViewById<View>(R.id.progressbar)?.visibility = if (visible) View.VISIBLE else View.GONE
        })
        viewModel.isCountdownVisible.observe(viewLifecycleOwner, Observer { visible ->
            view?.findViewById<View>(R.id.radio_countdown)?.visibility = if (visible) View.VISIBLE else View.GONE
        })
        viewModel.countdown.observe(viewLifecycleOwner, Observer { text ->
            view?.findViewById<TextView>(R.id.radio_countdown)?.text = text.toString()
        })
        viewModel.isPreviewVisible.observe(viewLifecycleOwner, Observer { visible ->
            preview?.visibility = if (visible) View.VISIBLE else View.GONE
        })
        viewModel.articleHeadline.observe(viewLifecycleOwner, Observer { headline ->
            view?.findViewById<TextView>(R.id.radio_article_headline)?.text = headline
        })
        viewModel.isNextEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            view?.findViewById<View>(R.id.playback_control_next)?.isEnabled = enabled
        })
        viewModel.isPrevEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            view?.findViewById<View>(R.id.playback_control_prev)?.isEnabled = enabled
        })
        viewModel.isPlaying.observe(viewLifecycleOwner, Observer { playing ->
            view?.findViewById<View>(R.id.playback_control_play)?.isActivated = playing
        })
        viewModel.articleImageUri.observe(viewLifecycleOwner, Observer { uri ->
            articleImage?.setImageURI(uri)
        })
        // Posting delays the popup until the current dispatch is finished. When pdfSource is null
        // nothing opens and tocPopup keeps its earlier popup.
        viewModel.showToc.observe(viewLifecycleOwner, Observer {
            handler.post {
                pdfSource?.let { source -> tocPopup = TocPopup.show(this, source) }
            }
        })
        viewModel.isTtsSettingsEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            speedButton?.isEnabled = enabled
        })
        viewModel.feedName.observe(viewLifecycleOwner, Observer { feedName ->
            toolbarTitle?.text = feedName
        })
        viewModel.mastheadBitmap.observe(viewLifecycleOwner, Observer { bitmap ->
            mastheadImage?.setImageBitmap(bitmap)
        })
        viewModel.articleNotAvailable.observe(viewLifecycleOwner, Observer {
            Toast.makeText(activity, R.string.article_is_not_available, Toast.LENGTH_LONG).show()
        })
        viewModel.progress.observe(viewLifecycleOwner, Observer { progress ->
            view?.findViewById<SeekBar>(R.id.radio_playback_progress)?.progress = progress
        })

        // The layout is inflated without attaching it to the container. The toolbar is forced
        // visible and the playback status is hidden.
        val view: View = inflater.inflate(R.layout.radio_listen, container, false).apply {

            findViewById<View>(R.id.radio_toolbar).visibility = View.VISIBLE
            findViewById<View>(R.id.playback_control_status).visibility = View.GONE
        }

        val issueSlug = args.getString("issue_cid")
        val issueDate = args.getString("issue_date")
        // The issue is looked up only when a date was given, parsed as four-digit year, two-digit
        // month and two-digit day in the US locale. Without a date, issue stays null and no
        // PdfSource is made.
        if (issueDate != null) {
            val date = SimpleDateFormat("yyyyMMdd", Locale.US).parse(issueDate)
            issue = ServiceLocator.getInstance().documentRepository.getDocument(issueSlug, date)
        }

        // issue is a mutable property, so the non-null check is repeated through ?. and the !!
        // reads it again.
        if (issue != null && PdfDocument.isPDFSupported() && (issue?.hasPdf() ?: false)) {
            pdfSource = PdfSource(issue!!, true)
        }

        // articleSwitcher is also assigned only here. With no activity, the preview and the
        // switcher both stay null and their observers do nothing. The preview goes in at index 0
        // of the switcher's parent, so it is placed before that parent's other children.
        activity?.let { ctx: Context ->
            preview = if (issueSlug == null) HomeFeedRadioPagePreview(ctx) else RadioPagePreview(ctx)
            preview!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            articleSwitcher = view.findViewById(R.id.article_preview_switcher)
            (articleSwitcher?.parent as? ViewGroup)?.addView(preview, 0)
        }
        articleImage = view.findViewById(R.id.article_preview_image)

        speedButton = view.findViewById(R.id.playback_control_speed)
        toolbarTitle = view.findViewById(R.id.radio_toolbar_title)
        mastheadImage = view.findViewById(R.id.radio_toolbar_masthead)
        positionText = view.findViewById(R.id.radio_toolbar_current_position)
        dotPager = view.findViewById(R.id.dotPager)

        view.findViewById<View>(R.id.radio_toolbar_close).setOnClickListener { finish() }
        view.findViewById<View>(R.id.radio_toolbar_toc).setOnClickListener { viewModel.showTOCDialog() }
        view.findViewById<View>(R.id.playback_control_play).setOnClickListener { viewModel.playPauseTapped() }
        view.findViewById<View>(R.id.playback_control_next).setOnClickListener { viewModel.forwardTapped() }
        view.findViewById<View>(R.id.playback_control_prev).setOnClickListener { viewModel.backwardTapped() }
        view.findViewById<View>(R.id.playback_control_skip15).setOnClickListener { viewModel.forward15Tapped() }
        view.findViewById<View>(R.id.playback_control_rewind15).setOnClickListener { viewModel.backward15Tapped() }
        // Only drags by the user reach the view model. Progress set by the progress observer
        // arrives with fromUser false, so it is not sent back as a seek.
        view.findViewById<SeekBar>(R.id.radio_playback_progress).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    viewModel.segmentTapped(progress)
                    viewModel.updateSeekTime(progress)
                }
            }

            // Touch start tells the view model that a drag is under way, before any progress
            // changes arrive.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                viewModel.segmentTaping()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        speedButton?.setOnClickListener { viewModel.speedPopupTapped() }

        return view
    }

    /** The speeds to choose from, the current one checked; a choice sets the player's speed. */
    private fun showSpeedPopup(anchor: View, speeds: List<Pair<Float, Boolean>>) {
        val popup = PopupMenu(anchor.context, anchor)
        // Each item's id is its index in speeds, which lets a click map back to its speed. A speed
        // of 1.5 is labelled "1.5x".
        speeds.forEachIndexed { i, (speed, current) -> popup.menu.add(0, i, i, "${speed}x").isChecked = current }
        // Group 0 is made exclusively checkable, so at most one speed shows as checked.
        popup.menu.setGroupCheckable(0, true, true)
        // The listener returns true to mark the click as handled.
        popup.setOnMenuItemClickListener { item -> viewModel.speedSelected(speeds[item.itemId].first); true }
        popup.show()
    }

    /**
     * Seconds become minutes and zero-padded seconds, and minutes are not capped. For example,
     * 3725 gives 62 minutes and 5 seconds, shown as "62:05".
     */
    private fun formatTime(time: Int): String {
        val mins = time / 60
        val secs = time % 60

        return if (secs < 10) "$mins:0$secs" else "$mins:$secs"
    }

    override fun onDestroy() {
        super.onDestroy()

        // Only the latest table-of-contents popup is dismissed, because earlier ones are no longer
        // referenced.
        tocPopup?.dismiss()
    }
}
