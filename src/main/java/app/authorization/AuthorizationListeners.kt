/*
 * Click, focus, layout and Rx callbacks for the sign-in screen, each holding an
 * AuthorizationFragment and acting on it. The private extensions are their shared tools:
 * filledText checks a required field, call runs a request on the io scheduler, and toast shows an
 * error's message. The form clicks check their fields before any request and wrap the request in a
 * loading state that both result paths undo. For social sign-in, SocialProvidersConsumer turns a
 * provider list into buttons. SocialAccountConsumer, given a service, starts the provider's
 * authorize with a SocialAuthCallback that closes the screen or shows the error.
 */
package app.authorization

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.Toast
import app.account.api.AccountApi
import app.social.SocialAccount
import app.text.links.LinkTouchMovementMethod
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.theheraldeedition.android.R
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/** The field's text; a blank one (as focusEmptyField sees it) gets the layout's error and gives null. */
private fun AuthorizationFragment.filledText(layout: TextInputLayout): String? {
    val text = layout.editText?.text.toString()
    // Trimming every char up to the space also strips tabs and newlines, so "  \n" counts as
    // blank. The layout then gets the required-field error and the caller stops.
    if (text.trim { it <= ' ' }.isEmpty()) {
        showLayoutError(layout, layout.context.getString(R.string.authorization_field_required))
        return null
    }
    // Turning the error off here means a field that was fixed since the last try loses its old
    // message.
    layout.isErrorEnabled = false
    return text
}

/** Runs the call off the main thread and hands its result or error back on it, for as long as the view lives. */
private fun <T : Any> AuthorizationFragment.call(call: () -> T, done: (T) -> Unit, failed: (Throwable) -> Unit) {
    // The done and failed callbacks both run on the main thread, so they may touch views.
    subscription.add(Single.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(done, failed))
}

private fun AuthorizationFragment.toast(error: Throwable) {
    // A detached fragment has no activity, so the error is dropped.
    activity?.let { Toast.makeText(it, error.message, Toast.LENGTH_LONG).show() }
}

/** Signs in with the e-mail form's user name and password. */
class AuthorizeClickListener(private val fragment: AuthorizationFragment, private val root: View) : View.OnClickListener {
    override fun onClick(v: View) {
        val userNameLayout = root.findViewById<TextInputLayout>(R.id.authorization_user_name)
        val passwordLayout = root.findViewById<TextInputLayout>(R.id.authorization_password)
        // The user name is checked first and returns at once when blank, so a blank password gets
        // no error until the name is filled. The name is trimmed, but the password is kept exactly
        // as typed, spaces included.
        val userName = fragment.filledText(userNameLayout)?.trim() ?: return
        val password = fragment.filledText(passwordLayout) ?: return
        // The keyboard is hidden and the signing-in state set before the request, and both result
        // paths leave that state again.
        fragment.showKeyboard(false)
        fragment.setSigningInState(true)
        fragment.call({ fragment.accountManager.signIn(userName, password, fragment.serverUrl) }, {
            fragment.setSigningInState(false)
            fragment.finishWithResult(Activity.RESULT_OK, false)
        }, {
            fragment.setSigningInState(false)
            // Every failure, whatever its cause, shows the same error under the password field.
            fragment.showLayoutError(passwordLayout, root.context.getString(R.string.authorization_error))
        })
    }
}

/** Sends the recovery form's password reset request and shows where it went. */
class RecoveryClickListener(private val fragment: AuthorizationFragment, private val root: View) : View.OnClickListener {
    override fun onClick(v: View) {
        val layout = root.findViewById<TextInputLayout>(R.id.recovery_user_name)
        val userName = fragment.filledText(layout)?.trim() ?: return
        fragment.showKeyboard(false)
        fragment.setRecoveryLoadingState(true)
        // The request returns the address the reset was sent to, and the alert text is formatted
        // with it.
        fragment.call({ fragment.accountManager.recoverPassword(userName) }, { email ->
            fragment.setRecoveryLoadingState(false)
            fragment.settingsStore.createAlert(root.context, null, root.context.getString(R.string.authorization_recovery_sent, email)).show()
        }, {
            // On failure the form stays up, with the error under the user-name field.
            fragment.setRecoveryLoadingState(false)
            fragment.showLayoutError(layout, root.context.getString(R.string.authorization_recovery_error))
        })
    }
}

/** Moves to the recovery form, taking the user name typed so far. */
class ForgotPasswordClickListener(private val fragment: AuthorizationFragment, private val root: View) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without a flipper there is no recovery page to switch to, so the click does nothing.
        val flipper = fragment.viewFlipper ?: return
        // The typed name is copied over before the page switches, so the user need not type it
        // again.
        root.findViewById<TextInputLayout>(R.id.recovery_user_name).editText?.text =
            root.findViewById<EditText>(R.id.authorization_user_name_edit).text
        // The animations are set before displayedChild changes, so the switch slides in from the
        // side.
        flipper.setInAnimation(v.context, R.anim.slide_left_in)
        flipper.setOutAnimation(v.context, R.anim.slide_left_out)
        flipper.displayedChild = flipper.indexOfChild(root.findViewById(R.id.recovery_view_frame))
    }
}

/** Opens the registration when the screen offers sign-up. */
class SignUpClickListener(private val fragment: AuthorizationFragment, private val showSignUp: Boolean) : View.OnClickListener {
    override fun onClick(v: View) {
        // When sign-up is not offered, a click is ignored.
        if (showSignUp) {
            ServiceLocator.instance.getContextHelper().showSignUp(fragment.router, fragment.args, fragment.dialogRequestCode)
        }
    }
}

/** A tap beside the tablet dialog goes back, as its close button does. */
class BackgroundClickListener(fragment: AuthorizationFragment) :
    View.OnClickListener by AuthorizationFragment.ClickHandler(1, fragment)

/** Opens an agreement link in the browser. */
class LinkClickListener(private val fragment: AuthorizationFragment) : LinkTouchMovementMethod.OnLinkClickListener {
    override fun onLinkClick(url: String) {
        // With no activity the link is dropped. The URL string is parsed as it is, with no check.
        fragment.activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/** Typing the user name again clears its error. */
class FocusChangeListener(private val fragment: AuthorizationFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The user-name field's error is cleared whenever that field gains focus. The field is
        // found through the fragment's current view, so nothing happens when there is no view.
        if (hasFocus) fragment.view?.findViewById<TextInputLayout>(R.id.authorization_user_name)?.isErrorEnabled = false
    }
}

/** On tablets the screen is a dialog: it takes the size that measureDialog gives each time its pages are laid out. */
class LayoutChangeListener(private val fragment: AuthorizationFragment) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Without a root view there is nothing to size.
        val root = fragment.rootView ?: return
        if (!AccountApi.isTablet()) return
        val size = Point()
        // measureDialog fills size from the parent's height, or from 0 when the root has no View
        // parent.
        fragment.measureDialog((root.parent as? View)?.height ?: 0, size)
        val params = root.layoutParams
        // Comparing first stops a loop: applying new params causes another layout, and that pass
        // finds the sizes equal and stops.
        if (params.width != size.x || params.height != size.y) {
            params.width = size.x
            params.height = size.y
            // requestLayout is posted so that the new layout runs after the current pass ends.
            root.post { root.requestLayout() }
        }
    }
}

/** Fades the logo out as the gradient background under it scrolls away; on tablets it stays. */
class LayoutAnimator(private val logo: View, private val isTablet: Boolean, private val background: View) {
    /**
     * This Rect is reused on every update, so the per-frame check allocates nothing.
     */
    private val visible = Rect()

    fun update() {
        // With zero height the ratio below would divide by zero, so the logo is left alone until
        // the background has been laid out.
        if (isTablet || background.height == 0) return
        // getLocalVisibleRect is false when the background is fully scrolled away, which gives 0.
        // With 100 of 400 pixels showing, alpha is 0.25; fully showing gives 1.
        val shown = if (background.getLocalVisibleRect(visible)) visible.height() else 0
        logo.alpha = shown.toFloat() / background.height
    }
}

/**
 * Updates the logo before every frame is drawn; returning true lets the frame draw.
 */
class PreDrawListener(private val animator: LayoutAnimator) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        animator.update()
        return true
    }
}

class ScrollListener(private val animator: LayoutAnimator) : ViewTreeObserver.OnScrollChangedListener {
    /**
     * Updates the logo each time the view tree scrolls.
     */
    override fun onScrollChanged() = animator.update()
}

/** Puts a button for each provider on the onboarding page and hides its spinner. */
class SocialProvidersConsumer(
    private val fragment: AuthorizationFragment,
    private val container: ViewGroup,
    private val context: Context,
    private val root: View
) : Consumer<List<SocialAccount>> {
    override fun accept(providers: List<SocialAccount>) {
        // Buttons are added in list order, and the spinner is hidden afterwards even when the list
        // is empty.
        providers.forEach { fragment.addSocialButton(it, context, container) }
        root.findViewById<View>(R.id.onboarding_authorization_progress)?.visibility = View.GONE
    }
}

/** The provider of the screen's arguments signed in: the screen closes with success. */
class ProviderSuccessConsumer(private val fragment: AuthorizationFragment) : Consumer<Service> {
    override fun accept(service: Service) {
        // The progress dialog is hidden before the screen closes.
        fragment.hideProgressDialog()
        fragment.finishWithResult(Activity.RESULT_OK, false)
    }
}

/** The provider of the screen's arguments failed to sign in: the error is reported. */
class ProviderErrorConsumer : Consumer<Throwable> {
    /**
     * Only the crash reporter hears of the error. A single shared INSTANCE is enough, since the
     * consumer holds no state.
     */
    override fun accept(error: Throwable) = ServiceLocator.instance.crashReporter.report(error)

    companion object {
        @JvmField
        val INSTANCE = ProviderErrorConsumer()
    }
}

/** The account a provider signs in for when no service is active: the current one, else none. */
class ServiceCallable : Callable<Service> {
    override fun call(): Service =
        ServiceLocator.instance.serviceManager.currentService ?: throw NoSuchElementException("No account on this device")

    companion object {
        @JvmField
        val INSTANCE = ServiceCallable()
    }
}

/** With the service loaded, the provider signs in for it. */
class SocialAccountConsumer(private val fragment: AuthorizationFragment, private val account: SocialAccount) : Consumer<Service> {
    /**
     * The flag passed is the opposite of isDeviceAccount. The callback gets the provider's name
     * and this same service.
     */
    override fun accept(service: Service) = account.authorize(
        fragment.activity, service, !service.isDeviceAccount, null,
        SocialAuthCallback(fragment, account.providerName(), service)
    )
}

class ErrorConsumer(private val fragment: AuthorizationFragment) : Consumer<Throwable> {
    /**
     * Shows the error's message as a long toast while the fragment has an activity.
     */
    override fun accept(error: Throwable) = fragment.toast(error)
}

/** A provider's sign-in for the service ended: success closes the screen, an error is shown. */
class SocialAuthCallback(private val fragment: AuthorizationFragment, val providerId: String, val service: Service) :
    SocialAccount.AuthCallback {
    /**
     * The service given here is not used; any success closes the screen with RESULT_OK.
     */
    override fun onAuthorized(service: Service) = fragment.finishWithResult(Activity.RESULT_OK, false)

    override fun onError(error: Throwable) = fragment.toast(error)
}
