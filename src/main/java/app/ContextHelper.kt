package app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import app.account.details.AccountDetailsFragment
import app.auth.Authorizer
import app.authorization.AuthorizationFragment
import app.core.events.ServiceSelectedEvent
import app.sharing.SharingController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.pressreader.android.navigation.RouterHost
import com.evsanor.pressreader.android.oem.Main
import com.evsanor.pressreader.android.registration.Subscription
import com.evsanor.theheraldeedition.android.R
import com.example.news.app.subscriptions.SubscriptionRouter

/**
 * The app's navigator: which main section is current and how screens are reached.
 */
class ContextHelper(@JvmField val context: Context) {
    /** The main sections, each a tab of the navigation bar. */
    enum class Section {
        LIBRARY,
        MORE
    }

    var currentSection = Section.LIBRARY

    /** A bar is shown when there is more than one section to switch between. */
    fun hasNavigationBar() = Section.values().size > 1

    /** Opens the main screen over the ones above it. */
    fun createMainIntent() = Intent(context, Main::class.java)

    /** Pushes a new screen of the class, made with its Bundle constructor. */
    fun openController(router: Router, cls: Class<out Controller>, args: Bundle?) {
        router.pushController(RouterTransaction.with(cls.getConstructor(Bundle::class.java).newInstance(args ?: Bundle())))
    }

    /** Opens the sign-in screen; it finishes with its result for the request code. */
    fun showSignIn(router: Router?, args: Bundle?, requestCode: Int) {
        router ?: return
        openController(router, AuthorizationFragment::class.java, (args ?: Bundle()).apply { putInt("requestForResult", requestCode) })
    }

    fun showSignIn(router: Router?, showSkipButton: Boolean, skipToEmail: Boolean, args: Bundle?) =
        showSignIn(router, (args ?: Bundle()).apply {
            putBoolean("show_skip_button", showSkipButton)
            putBoolean("is_skipping_to_email_login", skipToEmail)
        }, REQUEST_SIGN_IN)

    /** Opens the sign-in screen over the context's activity. */
    fun showSignIn(context: Context?) = showSignIn((findActivity(context) as? RouterHost)?.dialogRouter, null, REQUEST_SIGN_IN)

    /** Opens the registration: the build's registration page, in the browser. */
    fun showSignUp(router: Router?, args: Bundle?, requestCode: Int) {
        val uri = Uri.parse(ServiceLocator.instance.appSettings.oemBuildParams.registrationUrl)
        (router?.activity ?: context).startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The e-mail consent step after a sign-in: this app asks none, so no screen is shown. */
    fun showEmailConsent(router: Router?, args: Bundle, requestCode: Int): Any? = null

    /** The screen of the store on the device: this app has none. */
    fun getLocalStoreControllerClass(): Class<out Controller>? = null

    /** Bookmarks are part of the library section: it becomes the current one. */
    fun openBookmarks(router: Router) {
        currentSection = Section.LIBRARY
        (router.activity as? Main)?.refreshNavigation()
    }

    /** The arguments of the issue screen last opened: get_issues_result, newspaper_info and its flags. */
    var issueArgs: Bundle? = null

    /** The flow that waits on the sign-in screen; the screen tells it how the sign-in ended. */
    var authListener: Authorizer.Listener? = null

    /** Opens the issue's screen for a get-issues reply; until that screen exists, the library. */
    fun showIssue(host: RouterHost?, args: Bundle) {
        issueArgs = args
        currentSection = Section.LIBRARY
        (host as? Main)?.refreshNavigation()
    }

    /**
     * Opens sign-in for a flow that goes on when it ends: when the screen closes, the listener learns of the account it
     * selected, or of its closing without one.
     */
    fun showSignIn(activity: Activity, listener: Authorizer.Listener) {
        authListener = listener
        val router = (activity as? RouterHost)?.dialogRouter ?: return
        var selected: Service? = null
        val selection = RxBus.listen(ServiceSelectedEvent::class.java).subscribe { selected = it.service }
        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {}

            override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                if (isPush || from !is AuthorizationFragment) return
                router.removeChangeListener(this)
                selection.dispose()
                val flow = authListener ?: return
                authListener = null
                val service = selected
                if (service != null) flow.onAuthorized(service.name, true) else flow.onCancelled(false)
            }
        })
        showSignIn(router, null, REQUEST_SIGN_IN)
    }

    fun setCurrentSection(controller: Controller, section: Section) {
        currentSection = section
    }

    /** Opens the account's details over the router's screens. */
    fun showServiceDetails(router: Router, serviceId: Long) =
        router.pushController(RouterTransaction.with(AccountDetailsFragment(Bundle().apply { putLong("service_id", serviceId) })))

    /** Opens the page where the account's subscription is managed and paid (the build's web_update_subscription_url). */
    fun showSubscriptionsPage(router: Router?, service: Service?) = router?.pushController(RouterTransaction.with(
        SharingController.create(ServiceLocator.instance.appSettings.oemBuildParams.webUpdateSubscriptionUrl, context.getString(R.string.subscriptions), service)))

    /** Pays for the subscription plan; the plan is paid on the account's subscriptions page. */
    fun showSubscriptionPayment(router: Router?, subscription: Subscription?, subscriptionRouter: SubscriptionRouter, service: Service, trial: Boolean, requestCode: Int) =
        showSubscriptionsPage(router, service)

    companion object {
        const val REQUEST_SIGN_IN = 2002

        /** The main router of the activity. */
        @JvmStatic
        fun findRouter(activity: Activity?): Router? = (activity as? RouterHost)?.router

        /** The activity's screens, when it hosts them. */
        @JvmStatic
        fun wrap(activity: Activity?): RouterHost? = activity as? RouterHost

        /** The activity the context belongs to, unwrapping context wrappers; null if none. */
        @JvmStatic
        fun findActivity(context: Context?): Activity? {
            var c = context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }
    }
}
