/*
 * Connects the order screen's views with its OrderViewModel: listeners forward taps and toggles to
 * the view model, and consumers write its values into the switch, buttons, download progress and
 * cover. They keep no state, so each value simply overwrites what the view showed. Consumers that
 * go through the controller look up its view or activity on each call and do nothing when it is
 * gone.
 */
package app.home.library

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import app.home.order.model.OrderViewModel
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.oem.publications.thumbnail.view.OrderThumbnailView
import com.evsanor.pressreader.android.thumbnail.NewspaperDownloadProgress
import com.evsanor.theheraldeedition.android.R
import com.google.android.material.button.MaterialButton
import io.reactivex.functions.Consumer
import java.util.Date

/** The order screen's listeners and the consumers of its view model's state. */

/** Shows the listen button while the issue supports the radio. */
class ListenConsumer(private val view: View) : Consumer<Boolean> {
    override fun accept(supported: Boolean) {
        view.isVisible = supported
    }
}

/** Opens the radio screen for the issue, with the request code that the reading screen uses too. */
class ListenClickListener(private val controller: OrderController, private val viewModel: OrderViewModel) : View.OnClickListener {
    override fun onClick(v: View) {
        // radioArgs is built from the view model's current newspaper, so the radio follows the
        // last date picked.
        ServiceLocator.instance.pageController.showRadio(controller.router, viewModel.radioArgs(), 3)
    }
}

/** Shows the subscribe switch when the account may subscribe to titles, on when it is subscribed to this one. */
class CheckedSubscriber(private val controller: OrderController, private val switch: SwitchCompat) : Consumer<OrderViewModel.SubscribeState> {
    override fun accept(state: OrderViewModel.SubscribeState) {
        switch.isVisible = state.allowed
        // Setting isChecked here can fire CheckedChangeListener; that loop ends at once, because
        // setSubscribed returns early when the value already matches.
        switch.isChecked = state.subscribed
    }
}

/** The user turns the subscription to the title on or off. */
class CheckedChangeListener(private val controller: OrderController, private val viewModel: OrderViewModel) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // setSubscribed saves the choice, rederives the switch state and emits the new value on
        // issueStore.
        viewModel.setSubscribed(isChecked)
    }
}

/** The issue's cover shows only while there is an issue of the date. */
class IssueVisibilityConsumer(private val controller: OrderController) : Consumer<Boolean> {
    override fun accept(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the cover's space, so the layout around it doesn't
        // shift when the issue comes and goes.
        controller.view?.findViewById<View>(R.id.thumbnailView)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}

/**
 * Each value sets whether the button can be pressed; a disabled button doesn't fire its click
 * listener.
 */
class ButtonStateConsumer(private val button: MaterialButton) : Consumer<Boolean> {
    override fun accept(enabled: Boolean) {
        button.isEnabled = enabled
    }
}

/** OK orders the issue. */
class ButtonClickListener(private val viewModel: OrderViewModel) : View.OnClickListener {
    override fun onClick(v: View) {
        viewModel.order()
    }
}

/**
 * Percent values from the view model run from -1, meaning no document, through 0, 33 and 66 to
 * 100.
 */
class ProgressConsumer(private val progress: NewspaperDownloadProgress) : Consumer<Int> {
    override fun accept(percent: Int) {
        progress.progress = percent
    }
}

class ProgressTextConsumer(private val progress: NewspaperDownloadProgress) : Consumer<String> {
    override fun accept(text: String) {
        progress.text = text
    }
}

/**
 * A tap on the progress retries only while the view model's download state is failed, so this flag
 * marks when a tap does something.
 */
class ProgressErrorConsumer(private val progress: NewspaperDownloadProgress) : Consumer<Boolean> {
    override fun accept(error: Boolean) {
        progress.isError = error
    }
}

/** A tap on the download's progress tries a failed download again. */
class ProgressClickListener(private val viewModel: OrderViewModel) : View.OnClickListener {
    override fun onClick(v: View) {
        viewModel.onProgressClicked()
    }
}

/** Tells the user that the subscription to the title changed. */
class SubscribeConsumer(private val controller: OrderController) : Consumer<Boolean> {
    override fun accept(subscribed: Boolean) {
        // The controller has no activity once it is detached, and the toast is skipped then.
        val activity = controller.activity ?: return
        Toast.makeText(activity, if (subscribed) R.string.order_subscribed else R.string.order_unsubscribed, Toast.LENGTH_SHORT).show()
    }
}

/** Binds the cover and the date of the issue picked. */
class IssueStoreConsumer(private val controller: OrderController, private val viewModel: OrderViewModel) : Consumer<Date> {
    override fun accept(date: Date) {
        val view = controller.view ?: return
        // Each date gets a new thumbnail state, whose subscription goes into the controller's
        // subscription disposables; the image comes later, when loadThumbnail emits a cover for
        // that same date.
        view.findViewById<OrderThumbnailView>(R.id.thumbnailView).bind(viewModel.createThumbnailState(controller.subscription))
        view.findViewById<TextView>(R.id.issue_date).text = viewModel.formattedDate()
    }
}
