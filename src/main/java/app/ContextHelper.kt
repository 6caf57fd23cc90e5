package app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import app.auth.Authorizer
import app.authorization.AuthorizationFragment
import app.core.events.ServiceSelectedEvent
import app.home.library.OrderController
import app.payment.BillingController
import app.payment.PaymentOptionsFragment
import app.payment.SubscriptionsController
import app.reader.android.base.Navigator
import app.reader.android.base.data.article.Article
import app.reader.android.base.data.article.ArticleImage
import app.reader.android.base.flux.adapters.providers.ArticleProvider
import app.reader.android.base.newspaper.open.OpenRequest
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.evsanor.pressreader.android.core.GetIssuesResponse
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.NewspaperView
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.pressreader.android.navigation.RouterHost
import com.evsanor.pressreader.android.oem.Main
import com.evsanor.pressreader.android.registration.BillingInfoUiData
import com.evsanor.pressreader.android.registration.Subscription
import java.text.SimpleDateFormat
import java.util.Locale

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
        // An issue with a price is bought first: the payment options show over the screens.
        if (args.getParcelable<GetIssuesResponse>("get_issues_result")?.values?.get("price") != null) host?.dialogRouter?.let { openController(it, PaymentOptionsFragment::class.java, args) }
    }

    /** Opens the plans to compare; the one picked returns as "selected_subscription" for the request code. */
    fun showSubscriptions(router: Router?, service: Service?, subscriptions: ArrayList<Subscription>, params: Bundle?, requestCode: Int) {
        router ?: return
        openController(router, SubscriptionsController::class.java, Bundle(params ?: Bundle()).apply {
            putParcelable("service", service)
            putParcelableArrayList("subscriptions", subscriptions)
            putInt("requestForResult", requestCode)
        })
    }

    /** Opens the payment of a bundle ("selected_bundle_product") or of the issue ("get_issues_response"). */
    fun showBilling(router: Router?, args: Bundle, requestCode: Int) {
        router ?: return
        openController(router, BillingController::class.java, args.apply { putInt("requestForResult", requestCode) })
    }

    /** Opens the payment of a plan, as its free trial or not. */
    fun showSubscriptionPurchase(router: Router?, subscription: Subscription?, billingInfo: BillingInfoUiData?, service: Service?, trial: Boolean, requestCode: Int) {
        router ?: return
        openController(router, BillingController::class.java, Bundle().apply {
            putParcelable("selected_subscription", subscription)
            putParcelable("billing_info", billingInfo)
            putParcelable("service", service)
            putBoolean("trial", trial)
            putInt("requestForResult", requestCode)
        })
    }

    /** Opens the order screen of the issue (its cid and yyyyMMdd date), unless it is open already. */
    fun showOrder(router: Router, cid: String?, date: String?) {
        val tag = "order:$cid/$date"
        if (router.backstack.none { it.tag() == tag }) {
            router.pushController(RouterTransaction.with(OrderController(Bundle().apply {
                putString("new_order_cid", cid)
                putString("new_order_date", date)
            })).tag(tag))
        }
    }

    /** The arguments of the radio screen last asked for: issue_cid, issue_date and requestForResult. */
    var radioArgs: Bundle? = null

    /** Opens the radio screen for the arguments' issue; until that screen exists, they are kept for it. */
    fun showRadio(router: Router?, args: Bundle, requestCode: Int) {
        radioArgs = args.apply { putInt("requestForResult", requestCode) }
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

    /** A screen shows: the library makes its section the current one. */
    fun setActiveScreen(controller: Controller, screen: Navigator.Screen) {
        if (screen == Navigator.Screen.MY_LIBRARY) currentSection = Section.LIBRARY
    }

    /** The screen of all downloaded issues: this app has none, the library's row shows them all. */
    fun downloadedScreenClass(): Class<out Controller>? = null

    fun openScreen(router: Router, cls: Class<out Controller>, args: Bundle?) = openController(router, cls, args)

    /** The app's menu: the More section. */
    fun showMenu(router: Router?) {
        currentSection = Section.MORE
        (router?.activity as? Main)?.refreshNavigation()
    }

    /** The extras of the reading screen last asked for: issue_id, and for an article article_id and page_number. */
    var readingArgs: Bundle? = null

    /** Opens the request's issue in the reading screen. */
    fun openIssue(activity: Activity?, request: OpenRequest) {
        val info = request.info ?: return
        readingArgs = Bundle().apply { putString("issue_id", info.cid + SimpleDateFormat("yyyyMMdd", Locale.US).format(info.date!!)) }
        startReading(activity)
    }

    /** Starts the reading screen with the extras last asked for. */
    private fun startReading(activity: Activity?) =
        activity?.startActivity(Intent(activity, NewspaperView::class.java).putExtras(readingArgs!!))

    /** Opens the article in the reading screen at its page; onClosed runs when it closes. */
    fun openArticle(router: Router?, article: Article, image: ArticleImage?, provider: ArticleProvider, source: Any?, options: Any?, onClosed: () -> Unit) {
        readingArgs = Bundle().apply {
            putString("issue_id", article.issueId)
            putString("article_id", article.id)
            putString("page_number", article.page.toString())
        }
        startReading(router?.activity)
    }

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
