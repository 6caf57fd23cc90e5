/*
 * Listeners and RxJava consumers that drive the More menu of a MoreController. Menu taps open
 * screens on the controller's child router, account events rebind the account rows, and sign-out
 * is a Callable with separate consumers for success and error, both of which hide the progress bar
 * and show the button again. None of them keeps state of its own: each reads the owner's current
 * account, router and views at the moment it fires.
 */
package app.home.library

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.payment.AboutController
import app.payment.SettingsController
import app.sharing.SharingController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.RouterTransaction
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.theheraldeedition.android.R
import io.reactivex.functions.Consumer
import java.util.concurrent.Callable

/** Marks the menu row of the screen that the child router shows once a change is done. */
class ChildChangeListener(private val owner: MoreController, private val view: View) : ControllerChangeHandler.ControllerChangeListener {
    override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {}

    override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
        // Highlighting waits until the change is done, and isPush is not consulted, so pushes and
        // pops alike leave the row of the screen that ended up shown.
        owner.highlightSelectedButton(view)
    }
}

/**
 * A row of the More menu: 0 account, 1 subscriptions, 2 online view, 3 settings, 4 feedback (owner is the menu's
 * view), 5 about. A screen goes on the child router: over the menu on a phone, in place of the detail in
 * master-detail.
 */
class MenuButtonClickListener(private val index: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        // Feedback opens no screen: it starts a mail app on a mailto address from the app
        // settings, with the app's name as the subject. Here the owner is a View, not the
        // controller, so this branch must come before the cast below.
        if (index == 4) {
            val email = ServiceLocator.instance.appSettings.settingsOptions.prefFeedbackEmail
            (owner as View).context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
                .putExtra(Intent.EXTRA_SUBJECT, owner.context.getString(R.string.app_name)))
            return
        }
        val more = owner as MoreController
        val settings = ServiceLocator.instance.appSettings
        val controller: Controller = when (index) {
            0 -> {
                // With no current account the tap does nothing. Otherwise the account's details go
                // on the child router and onClick returns from inside the when, so the transaction
                // code below is skipped.
                val service = more.serviceHolder.service ?: return
                return more.pageController.showServiceDetails(more.childRouter, service.id)
            }
            // The build's subscription-update URL opens under the Subscriptions title, with the
            // current account, which may be null.
            1 -> SharingController.create(settings.oemBuildParams.webUpdateSubscriptionUrl, view.context.getString(R.string.subscriptions), more.serviceHolder.service)
            // The online view takes both its URL and its title from the build and gets no account.
            2 -> settings.oemBuildParams.onlineViewParams.let { SharingController.create(it.onlineViewUrl, it.onlineViewTitle, null) }
            // Settings get hideToolbar through their args bundle; a SharingController gets the
            // same flag as a property just below.
            3 -> SettingsController().also { it.args.putBoolean("hideToolbar", more.masterDetail) }
            else -> AboutController()
        }
        if (controller is SharingController) controller.hideToolbar = more.masterDetail
        val transaction = RouterTransaction.with(controller)
        // In master-detail the detail pane holds one screen, so the new one replaces it as root;
        // on a phone it is pushed over the menu, so back returns to the menu.
        if (more.masterDetail) more.childRouter.setRoot(transaction) else more.childRouter.pushController(transaction)
    }
}

/** The current account was selected (0) or its data changed (1): the account rows are bound again. */
class UpdateViewConsumer(private val index: Int, private val owner: MoreController, private val view: View) : Consumer<Any> {
    override fun accept(event: Any) {
        // The event's value isn't looked at: every event rebinds all account rows from the
        // controller's current state.
        owner.refreshAccountViews(view)
    }
}

/** Whether sign-in can be had now: the sign-in button is styled for it. */
class AccountStateConsumer(private val owner: MoreController, private val view: View) : Consumer<Boolean> {
    override fun accept(available: Boolean) {
        // The controller restyles the button from its own state, so true and false lead to the
        // same call.
        owner.styleSignInButton(view.findViewById(R.id.sign_in_button))
    }
}

/** Signs the current account out on the news server, off the main thread; with none left, the default comes back. */
class SignOutCallable(private val owner: MoreController) : Callable<Boolean> {
    override fun call(): Boolean {
        // With no current account there is nothing to sign out, and false comes back without a
        // call.
        val service = owner.serviceHolder.service ?: return false
        val locator = ServiceLocator.instance
        locator.accountService.signOut(service, !service.enabled)
        // Signing out can leave no current service; the default one is restored then, so the app
        // goes on with an account.
        if (locator.serviceManager.currentService == null) {
            locator.accountService.restoreDefaultService()
        }
        // True means only that the calls above returned; a failure inside them is thrown out of
        // call to its caller.
        return true
    }
}

/** Signed out: the button comes back, the child screens go back to the root and the menu shows the signed-out state. */
class SignOutSuccessConsumer(private val owner: MoreController, private val button: TextView, private val progress: ProgressBar) : Consumer<Boolean> {
    override fun accept(done: Boolean) {
        progress.visibility = View.GONE
        button.visibility = View.VISIBLE
        // Popping to the root first leaves no screen opened for the signed-out account on the
        // child router.
        owner.childRouter.popToRoot()
        // The controller's view is null once it is destroyed, for example while sign-out ran; then
        // nothing is rebound.
        owner.view?.let { owner.refreshAccountViews(it) }
    }
}

/** The sign-out failed: its error shows and the button comes back. */
class SignOutErrorConsumer(private val owner: MoreController, private val button: TextView, private val progress: ProgressBar) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        progress.visibility = View.GONE
        button.visibility = View.VISIBLE
        // An error without a message falls back to the generic network error text.
        Toast.makeText(button.context, error.message ?: button.context.getString(R.string.error_network_error), Toast.LENGTH_LONG).show()
    }
}
