package app.payment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.ContextHelper
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.evsanor.pressreader.android.BaseActivity
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.navigation.RouterHost
import com.evsanor.theheraldeedition.android.R
import io.reactivex.disposables.CompositeDisposable

/** The base of the app's screens: a Conductor controller. */
abstract class BaseFragment @JvmOverloads constructor(args: Bundle? = null) : Controller(args), ViewModelStoreOwner {
    /** The view's subscriptions, cleared with the view. */
    val subscription = CompositeDisposable()

    private var progressDialog: Dialog? = null

    /** The activity's router for dialogs. */
    val dialogRouter: Router? get() = (activity as? RouterHost)?.dialogRouter

    val activityAsBase: BaseActivity? get() = activity as? BaseActivity

    /** The navigator. */
    val pageController: ContextHelper get() = ServiceLocator.instance.pageController

    /** The screen's view models, cleared when it is destroyed. */
    private val store = ViewModelStore()

    override fun getViewModelStore() = store

    override fun onDestroy() {
        store.clear()
        super.onDestroy()
    }

    /** The navigation's "up" on the screen's own tab: back to the start of its content. */
    open fun onNavigateUp() {}

    fun finish() = finish(Activity.RESULT_CANCELED, null)

    fun getString(@StringRes id: Int): String = activity!!.getString(id)

    /** The screen that this one shows: itself, unless it hosts others. */
    open fun getCurrentController(): Controller? = this

    /**
     * Closes this screen and hands its result to the screen it was shown over: the one under it
     * on its router, or, above the dialog router's empty root, the main router's current screen.
     * A ResultHandler takes the result, any other screen gets it as an activity result for the
     * request code of the "requestForResult" argument.
     */
    open fun finish(resultCode: Int, data: Intent?) {
        val backstack = router.backstack
        val below = backstack.getOrNull(backstack.indexOfFirst { it.controller === this } - 1)?.controller
        val receiver = below as? BaseFragment ?: (activity as? RouterHost)?.router?.backstack?.lastOrNull()?.controller?.takeIf { it !== this }
        router.popController(this)
        if (receiver is ResultHandler) {
            receiver.handleResult(this, resultCode, data)
        } else {
            receiver?.onActivityResult(args.getInt("requestForResult"), resultCode, data)
        }
    }

    fun showKeyboard(show: Boolean) {
        val view = view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) imm.showSoftInput(view.findFocus() ?: view, 0) else imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Shows a progress dialog over the screen until hideProgressDialog() or the screen closes. */
    fun showProgressDialog(message: CharSequence?) {
        hideProgressDialog()
        progressDialog = activity?.let { ServiceLocator.instance.alertDialogFactory.showProgressDialog(it, message, null) }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** The measured height of the view with the id, 0 when there is none. */
    fun getViewHeightSafe(@IdRes id: Int): Int = view?.findViewById<View>(id)?.measuredHeight ?: 0

    /** The top and bottom paddings of the view with the id, 0 when there is none. */
    fun getHeightPaddingsSafe(@IdRes id: Int): Int = view?.findViewById<View>(id)?.let { it.paddingTop + it.paddingBottom } ?: 0

    override fun onDestroyView(view: View) {
        subscription.clear()
        hideProgressDialog()
        super.onDestroyView(view)
    }

    /** An error alert with the message over the screen's activity. */
    fun showErrorAlertDialog(messageRes: Int) {
        val activity = activity ?: return
        ServiceLocator.instance.alertDialogFactory
            .createAlert(activity, activity.getString(R.string.error_dialog_title), activity.getString(messageRes)).show()
    }
}
