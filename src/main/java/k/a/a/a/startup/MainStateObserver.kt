/*
 * Reacts to changes of the start state by adjusting the Main activity. Loading does nothing.
 * Authorization shows the start screen only when no controller is current. Closed sets up the
 * navigation bar, refreshes navigation, handles dialogs for any current controller and then
 * processes the activity's intent.
 */
package k.a.a.a.startup

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.evsanor.pressreader.android.oem.Main
import com.evsanor.theheraldeedition.android.R

class MainStateObserver(private val activity: Main) : Observer<Any> {
    override fun onChanged(value: Any) {
        when (value as StartView.StartState) {
            StartView.StartState.Loading -> {
            }
            StartView.StartState.Authorization -> {
                if (activity.currentController == null) {
                    activity.showStartScreen()
                }

            }
            StartView.StartState.Closed -> {
                val contextHelper =
                    activity.pageController
                // Without a navigation bar, the bar container is hidden and the controller
                // container's bottom margin is set to 0, so no gap is left where the bar would be.
                if (contextHelper.hasNavigationBar()) {
                    activity.navigationBarContainer.visibility = View.VISIBLE
                } else {
                    activity.navigationBarContainer.visibility = View.GONE
                    activity.findViewById<View>(R.id.viewcontroller_container)
                        .layoutParams.apply {
                            (this as ViewGroup.MarginLayoutParams).bottomMargin = 0
                        }

                }
                activity.refreshNavigation()
                // When a controller exists, an open dialog is closed. Otherwise the controller's
                // view is made fully transparent before the dialog router presents its dialog.
                activity.currentController?.let {
                    if (activity.isDialogShown) {
                        activity.dialogRouter.closeAll()
                    } else {
                        it.view?.alpha = 0f
                        activity.dialogRouter.presentDialog()
                    }
                }
                activity.handleIntent(activity.intent)
            }
        }
    }
}
