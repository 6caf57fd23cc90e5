/*
 * Builds the order screen for one newspaper issue, chosen by a cid and an issue date read from the
 * arguments bundle, and keeps both across instance-state save and restore. onCreateView fills an
 * OrderViewModel with the newspaper, an OrderHandler.Result and fitted thumbnail sizes, then
 * starts the calendar, thumbnail and client-config loads. Each view-model stream is observed on
 * the main thread by a small consumer that drives one widget, and every subscription is added to
 * the fragment's subscription container. The view model only exists after onCreateView, so the
 * pause, resume, attach and destroy hooks check that it is initialized before they touch it.
 */
package app.home.library

import android.app.Activity
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.account.api.AccountApi
import app.core.OrderHandler
import app.core.config.ClientConfigService
import app.core.subscription.local.SubscriptionLookup
import app.home.order.model.ConfigResultMapper
import app.home.order.model.OrderViewModel
import app.payment.BaseFragment
import com.google.android.material.button.MaterialButton
import com.evsanor.pressreader.android.core.catalog.IssueDateInfo
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.oem.publications.thumbnail.view.OrderThumbnailView
import com.evsanor.pressreader.android.thumbnail.NewspaperDownloadProgress
import com.evsanor.pressreader.android.view.CalendarView
import com.evsanor.theheraldeedition.android.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderController(args: Bundle?) : BaseFragment(args) {

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState.
     */
    private val cidStateKey = "StateCidKey"
    private val issueDateStateKey = "StateIssueDateKey"

    private lateinit var viewModel: OrderViewModel
    private lateinit var newspaperCid: String
    /**
     * Starts as the construction time and is replaced by the parsed argument, by restored state or
     * by a date picked in CalendarConsumer.onDateSelected.
     */
    private var issueDate = Date()

    private var isFirstLoad = false

    init {
        // A missing new_order_cid gives the empty string, which is then used as the cid throughout
        // onCreateView.
        newspaperCid = this.args.getString("new_order_cid", "")
        val issueDateString = this.args.getString("new_order_date", null)

        // issueDate is set only when new_order_date parses as an eight-digit year, month and day
        // string. Otherwise it stays today's until onRestoreInstanceState sets it.
        try {
            val formatter = SimpleDateFormat("yyyyMMdd", Locale.US)
            // A null or unparseable string throws here (NullPointerException or ParseException),
            // and the catch leaves issueDate unchanged.
            issueDate = formatter.parse(issueDateString)
        } catch (e: Exception) {
            // NO OP
        }
    }

    /**
     * Releases the listen player while the activity is paused. Without the isInitialized check, a
     * pause before onCreateView would throw UninitializedPropertyAccessException on the lateinit
     * viewModel.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)

        if (this::viewModel.isInitialized) {
            val listenManager = viewModel.listenManager
            listenManager.player?.release()
            listenManager.player = null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        if (this::viewModel.isInitialized) {
            // The !! throws if the controller has no base activity at this point.
            viewModel.attach(activityAsBase!!)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        if (this::viewModel.isInitialized) {
            viewModel.attach(activityAsBase!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.oem_order_view, container, false)
        // Giving the root a click listener makes it clickable, so touches on its empty areas are
        // consumed by it instead of reaching views behind it.
        view.setOnClickListener(NoOpClickListener)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val navigationDrawable = toolbar.context.getDrawable(R.drawable.ic_arrow_back_black_24dp)

        val typedValue = TypedValue()
        // Tints the back arrow with the theme's colorTintPrimary, which is applied with SRC_ATOP
        // so only the arrow's opaque pixels take the colour.
        toolbar.context.theme.resolveAttribute(R.attr.colorTintPrimary, typedValue, true)

        navigationDrawable?.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_ATOP)

        toolbar.navigationIcon = navigationDrawable
        toolbar.setNavigationOnClickListener {
            router?.popCurrentController()
        }

        val size = AccountApi.getScreenSize(view.context)

        // The store is this controller's own viewModelStore, so get returns the same
        // OrderViewModel for as long as that store lives.
        viewModel = ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory(activity!!.application))
                .get(OrderViewModel::class.java)

        val cid = newspaperCid
        val date = issueDate
        // the thumbnail has to fit into half the screen width and the screen height minus 200dp
        val maxWidth = size.x / 2
        val maxHeight = size.y - AccountApi.dpToPx(200)

        viewModel.setLoading(true)
        val newspaper = ServiceLocator.getInstance().newspaperProvider.getNewspaper(null, cid)
        viewModel.newspaper = newspaper
        // The issue date set here is also the day CalendarConsumer marks as selected.
        newspaper.issueDate = date

        val result = OrderHandler.Result()
        viewModel.result = result
        result.cid = cid
        result.issueDateInfo = IssueDateInfo(newspaper)
        result.service = ServiceLocator.getInstance().serviceManager.currentService
        val service = result.service
        // Uses the service's syncState when it is non-null and otherwise asks AccountApi for the
        // service's account; subscribed is true only when SubscriptionLookup finds an entry for
        // the cid.
        result.account = service?.syncState ?: AccountApi.getAccount(service)
        result.subscribed = SubscriptionLookup.find(result.cid, result.service) != null

        // The larger ratio wins, so both sides fit their limits. Example: a 1000x1500 page with
        // maxWidth 540 and maxHeight 1600 gives ratios 1.85 and 0.94, so the scale is 1.85 and the
        // thumbnail is 540x810. A scale below 1 enlarges the page.
        val scale = Math.max(newspaper.height.toFloat() / maxHeight, newspaper.width.toFloat() / maxWidth)
        viewModel.thumbnailWidth = (newspaper.width / scale).toInt()
        viewModel.thumbnailHeight = (newspaper.height / scale).toInt()

        viewModel.radioSupported.onNext(newspaper.isRadioSupported())
        viewModel.updateState()
        viewModel.setLoading(false)
        // Emits true unless the order config hides the calendar, and CalendarConsumer turns that
        // into the calendar's visibility.
        viewModel.calendarDates.onNext(!ServiceLocator.getInstance().appConfiguration.orderConfig.calendarHidden)
        viewModel.loadCalendar()
        viewModel.loadThumbnail()

        // Client config loads on the io thread and is mapped into the view model, and its value is
        // discarded. On completion, or when the load fails, ThumbnailUpdater binds the thumbnail on
        // the main thread.
        subscription.add(ClientConfigService.load(ServiceLocator.getInstance().serviceManager.currentService)
                .map(ConfigResultMapper(viewModel))
                .ignoreElement()
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ThumbnailUpdater(viewModel, view, size, this)))

        val listenImage = view.findViewById<View>(R.id.toolbar_listen)
        subscription.add(viewModel.radioSupported
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ListenConsumer(listenImage)))
        // The toolbar listen icon is driven by radioSupported, and its taps go to
        // ListenClickListener with the view model.
        listenImage.setOnClickListener(ListenClickListener(this, viewModel))

        val subscribeCheckBox = view.findViewById<SwitchCompat>(R.id.order_cb_subscribe)
        subscription.add(viewModel.subscribeEnabled
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CheckedSubscriber(this, subscribeCheckBox)))
        // The switch mirrors subscribeEnabled, and user changes flow back through
        // CheckedChangeListener.
        subscribeCheckBox.setOnCheckedChangeListener(CheckedChangeListener(this, viewModel))

        val calendar = view.findViewById<CalendarView>(R.id.calendar_view)
        subscription.add(viewModel.calendarDates
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CalendarConsumer(this, viewModel, calendar)))

        subscription.add(viewModel.issueVisibility
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IssueVisibilityConsumer(this)))

        val ok = view.findViewById<MaterialButton>(R.id.order_btn_ok)
        subscription.add(viewModel.buttonEnabled
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ButtonStateConsumer(ok)))
        // The OK button's enabled state follows buttonEnabled, and clicks are handled by
        // ButtonClickListener.
        ok.setOnClickListener(ButtonClickListener(viewModel))

        val progress = view.findViewById<NewspaperDownloadProgress>(R.id.order_download_progress)
        subscription.add(viewModel.progress
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressConsumer(progress)))

        subscription.add(viewModel.progressText
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressTextConsumer(progress)))

        subscription.add(viewModel.progressError
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressErrorConsumer(progress)))

        // The download progress view gets its value, text and error from three separate streams,
        // and taps on it go back to the view model.
        progress.setOnClickListener(ProgressClickListener(viewModel))

        subscription.add(viewModel.issueStore
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SubscribeConsumer(this)))

        subscription.add(viewModel.thumbnailState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IssueStoreConsumer(this, viewModel)))

        val orderThumbnailView = view.findViewById<OrderThumbnailView>(R.id.thumbnailView)
        // Shows a placeholder right away; ThumbnailUpdater binds the real thumbnail state once the
        // client-config load completes or fails.
        orderThumbnailView.bindPlaceholder()

        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        // Repeats the player release done on pause, so the player is released even on a destroy
        // path that did not go through onActivityPaused.
        if (this::viewModel.isInitialized) {
            val listenManager = viewModel.listenManager
            listenManager.player?.release()
            listenManager.player = null
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        newspaperCid = savedInstanceState.getString(cidStateKey, "")
        // A missing key makes getLong return 0, so the date becomes the epoch.
        issueDate = Date(savedInstanceState.getLong(issueDateStateKey))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(cidStateKey, newspaperCid)
        // The date is stored as epoch milliseconds to fit in a Bundle long.
        outState.putLong(issueDateStateKey, issueDate.time)
    }

    /** Shows the calendar unless it is hidden, on the dates that the server offers; a date picked there becomes the screen's. */
    private class CalendarConsumer(
            private val controller: OrderController,
            private val viewModel: OrderViewModel,
            private val calendar: CalendarView) : Consumer<Boolean>, CalendarView.Listener {

        /**
         * Each emission re-registers the listener and resets the dates. A null offeredDates
         * becomes an empty list, and the newspaper's issue date is passed as the current day.
         */
        override fun accept(shown: Boolean) {
            calendar.visibility = if (shown) View.VISIBLE else View.GONE
            calendar.setListener(this)
            calendar.setDates(viewModel.offeredDates ?: emptyList(), viewModel.newspaper.issueDate)
        }

        override fun onDateSelected(date: Date) {
            // Updating controller.issueDate keeps the picked date in what onSaveInstanceState
            // writes.
            controller.issueDate = date
            viewModel.selectDate(date)
        }

        override fun onRangeVisible(first: Int, last: Int) {
        }
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    /**
     * Action run when the client-config Completable finishes; it then fills the date label and
     * binds the thumbnail built from the view model.
     */
    private class ThumbnailUpdater(
            private val viewModel: OrderViewModel,
            private val view: View,
            screenSize: Point,
            private val controller: OrderController) : Action {

        override fun run() {
            val thumbnailState = viewModel.createThumbnailState(controller.subscription)
            val dateText = view.findViewById<TextView>(R.id.issue_date)
            dateText.text = viewModel.formattedDate()

            val orderThumbnailView = view.findViewById<OrderThumbnailView>(R.id.thumbnailView)
            orderThumbnailView.bind(thumbnailState)

            val thumbnailView = orderThumbnailView.findViewById<ImageView>(R.id.thumbnail)
            // Sets the inner image to wrap its width and take the thumbnail view's current height,
            // which is 0 if the view has not been laid out yet.
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, orderThumbnailView.height)
            thumbnailView.layoutParams = layoutParams

            orderThumbnailView.invalidate()
        }
    }
}
