/*
 * Hosts two Conductor routers, one for screens and one for dialogs over them, and a bottom bar
 * that switches between the library and more sections through the page controller's
 * currentSection. A SplashViewModel drives the start: its state goes to MainStateObserver and its
 * one-off events go to onStartEvent. That handler opens sign-in, sign-up, the idle splash or the
 * main sections. Incoming intents pick a section, open an order screen or order an issue. Back
 * presses go to the dialog router first, then the screen stack, then the current root screen.
 */
package com.evsanor.pressreader.android.oem

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.ContextHelper
import app.authorization.AuthorizationFragment
import app.news.android.base.ActivityGate
import app.home.library.HomeFragment
import app.home.library.MoreController
import app.home.library.OrderController
import app.home.library.SplashController
import app.payment.BaseFragment
import app.purchase.flow.SubscriptionFlow
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.evsanor.pressreader.android.BaseActivity
import com.evsanor.pressreader.android.controllers.EmptyRootController
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.navigation.RouterHost
import com.evsanor.theheraldeedition.android.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import k.a.a.a.startup.MainStateObserver
import k.a.a.a.startup.SplashViewModel
import k.a.a.a.startup.StartView

/**
 * The launcher activity: the splash while the start needs it, then the main sections with their
 * navigation bar. Screens live on the router, dialogs on the dialog router above them.
 */
class Main : BaseActivity(), RouterHost, SplashController.SplashListener, ActivityGate {
    override lateinit var router: Router
    override lateinit var dialogRouter: Router
    lateinit var navigationBarContainer: View
    lateinit var viewModel: SplashViewModel
    private val disposables = CompositeDisposable()

    /** The last subscription state that the start reported. */
    var subscriptionEvent: StartView.StartEvent.SubscriptionEvent? = null

    val pageController: ContextHelper get() = ServiceLocator.instance.pageController

    val currentController: Controller? get() = router.backstack.lastOrNull()?.controller

    /**
     * The dialog router always keeps EmptyRootController at the bottom, so more than one entry
     * means a real dialog is on top.
     */
    val isDialogShown: Boolean get() = dialogRouter.backstackSize > 1

    override fun isMainActivity() = true

    /** No panel over a dialog of the dialog router. */
    override fun canShowDialogs() = !isDialogShown

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Tapping a tab sets the section and rebuilds the screen. Reselecting the current tab asks
        // the current BaseFragment to navigate up instead.
        navigationBarContainer = findViewById(R.id.navigation_bar)
        (navigationBarContainer as BottomNavigationView).setOnItemSelectedListener { item ->
            pageController.currentSection =
                if (item.itemId == R.id.nav_more) ContextHelper.Section.MORE else ContextHelper.Section.LIBRARY
            refreshNavigation()
            true
        }
        (navigationBarContainer as BottomNavigationView).setOnItemReselectedListener { (currentController as? BaseFragment)?.onNavigateUp() }
        // Both routers restore their stacks from savedInstanceState, so after recreation the
        // screens come back without being rebuilt here.
        router = Conductor.attachRouter(this, findViewById(R.id.viewcontroller_container), savedInstanceState)
        dialogRouter = Conductor.attachRouter(this, findViewById(R.id.dialog_viewcontroller_container), savedInstanceState)
        // Only on a first start, since a restored dialog router already has its root; the empty
        // root keeps isDialogShown's count right.
        if (!dialogRouter.hasRootController()) {
            dialogRouter.setRoot(RouterTransaction.with(EmptyRootController()))
        }
        (currentController as? SplashController)?.listener = this

        viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        viewModel.getState().observe(this, MainStateObserver(this))
        viewModel.getEvents().observe(this) { onStartEvent(it) }
        // The subscription step's verdict: sign-up is due.
        disposables.add(SubscriptionFlow.instance!!.resultSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (it) showSignUp(false) })
        viewModel.initialize()
        // Only on a fresh create: a recreated activity does not act on its launch intent again,
        // and later intents arrive through onNewIntent.
        if (savedInstanceState == null) handleIntent(intent)
    }

    override fun onDestroy() {
        // Disposed before super, so the sign-up subscription no longer calls into a destroyed
        // activity.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the latest intent before it is handled.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onBackPressed() {
        // The steps are tried in order. The system handles back only when neither router nor the
        // root screen takes it.
        if (isDialogShown) {
            dialogRouter.handleBack()
        } else if (router.backstackSize > 1) {
            router.handleBack()
        } else if (currentController?.handleBack() != true) {
            super.onBackPressed()
        }
    }

    /** One-off start events; an event already taken is not taken again when it is redelivered. */
    private fun onStartEvent(event: StartView.StartEvent) {
        // The flag lives on the event object, so it holds across observers for as long as the same
        // object is redelivered.
        if (event.pending) return
        event.pending = true
        when (event) {
            is StartView.StartEvent.NavigateEvent -> if (event.destination == "DESTINATION_SCREEN_HOME") {
                pageController.currentSection = ContextHelper.Section.LIBRARY
                viewModel.onDismiss()
            }
            // This app has no onboarding screens: the start goes on to the main sections.
            is StartView.StartEvent.OnboardingEvent -> viewModel.onDismiss()
            is StartView.StartEvent.LoginEvent -> pageController.showSignIn(dialogRouter, null, ContextHelper.REQUEST_SIGN_IN)
            is StartView.StartEvent.SignUpEvent -> showSignUp(event.fromExit)
            is StartView.StartEvent.IdleEvent -> (currentController as? SplashController)?.showIdleState()
            is StartView.StartEvent.SubscriptionEvent -> {
                subscriptionEvent = event
                if (event.active && event.showOverlay && viewModel.appSettings.showTrialAlert) {
                    // Remaining is in milliseconds and the division truncates: 172,800,000 ms
                    // gives 2 days, and 86,399,999 ms gives 0.
                    val days = (event.remaining / 86_400_000L).toInt()
                    Toast.makeText(this, getString(R.string.subscription_remaining, days), Toast.LENGTH_LONG).show()
                }
            }
            else -> {}
        }
    }

    /** Sign-up goes through the sign-in screen's sign-up choices; it can be skipped unless sign-up is mandatory. */
    private fun showSignUp(skippable: Boolean) {
        // Shown on the dialog router, so onBackPressed closes it before it touches the screen
        // stack.
        pageController.showSignIn(dialogRouter, Bundle().apply {
            putBoolean("is_user_signing_up", true)
            putBoolean("show_skip_button", skippable)
        }, ContextHelper.REQUEST_SIGN_IN)
    }

    fun showStartScreen() {
        router.setRoot(RouterTransaction.with(SplashController().also { it.listener = this }))
    }

    /** Shows the current section's screen, keeping the screens opened over it, and marks its tab. */
    fun refreshNavigation() {
        val section = pageController.currentSection
        val bar = navigationBarContainer as BottomNavigationView
        val item = if (section == ContextHelper.Section.MORE) R.id.nav_more else R.id.nav_library
        if (bar.selectedItemId != item) bar.menu.findItem(item).isChecked = true
        // Replacing the root replaces the whole stack. Going from LIBRARY to MORE drops every
        // screen opened over the library.
        if (router.backstack.firstOrNull()?.tag() != section.name) {
            router.setRoot(RouterTransaction.with(sectionController(section)).tag(section.name))
        }
    }

    /**
     * Exhaustive over the two sections with no else, so a new section fails to compile until it
     * gets a screen.
     */
    private fun sectionController(section: ContextHelper.Section): Controller = when (section) {
        ContextHelper.Section.LIBRARY -> HomeFragment()
        ContextHelper.Section.MORE -> MoreController()
    }

    /**
     * Acts on a notification's extras: forceOpenViewController names the section to show, or with
     * OrderController the order screen of the data's issue (once the start is past the splash); a
     * branch link https://<host>/<cid>/<yyyyMMdd> orders that issue on the current account, over a
     * fresh screen stack when branch_force_new_session is set.
     */
    fun handleIntent(intent: Intent?) {
        val screen = intent?.getStringExtra("forceOpenViewController")
        // Matched case-insensitively against the section names, so forceOpenViewController=more
        // selects MORE. While the splash shows, only the section is stored and refreshNavigation
        // is not called.
        ContextHelper.Section.values().firstOrNull { it.name.equals(screen, true) }?.let {
            pageController.currentSection = it
            if (currentController !is SplashController) refreshNavigation()
        }
        // The order screen of the data's issue (.../<cid>/<yyyyMMdd>), once the start is past the splash.
        val issue = intent?.data?.pathSegments?.takeLast(2)
        // Needs at least two path segments, and the last two are passed as they stand, cid first.
        // With no current screen, or with the splash on top, nothing opens.
        if (screen == OrderController::class.java.simpleName && issue?.size == 2 && currentController.let { it != null && it !is SplashController }) {
            pageController.showOrder(router, issue[0], issue[1])
        }
        // An intent without a branch link ends here, after the section and order steps have
        // already run.
        val link = intent?.getParcelableExtra<Uri>("branch") ?: return
        if (intent.getBooleanExtra("branch_force_new_session", false)) router.popToRoot()
        // Without a current service the link is dropped, even though the stack may already have
        // been popped above.
        val service = ServiceLocator.instance.serviceManager.currentService ?: return
        val path = link.pathSegments
        // The link must have exactly two segments: a four-character cid and eight digits. For
        // example, /abcd/12345678 orders issue abcd12345678.
        if (path.size == 2 && path[0].length == 4 && path[1].matches(Regex("\\d{8}"))) {
            ServiceLocator.instance.createOrderHelper(this).setIssue(path[0] + path[1], service).startOrder()
        }
    }

    /**
     * The sign-in screen closed over the splash. A sign-in selected its account, and the view
     * model checks it on that event; a skip (result 2) goes on to the main sections.
     */
    override fun handleActivityResult(receiver: BaseFragment, requestCode: Int, data: Intent?): Boolean {
        // Any AuthorizationFragment result is claimed (true), even when its request code leads to
        // nothing; other receivers are left to the caller.
        if (receiver !is AuthorizationFragment) return false
        if (requestCode == 2) viewModel.onAuthorizationResult(true, "DESTINATION_SCREEN_HOME")
        return true
    }

    override fun onTryForFree() {
        viewModel.onSplashSkipped(true)
    }

    override fun onSignIn() {
        viewModel.showLoginScreen()
    }
}
