/*
 * Builds the "More" screen, which has a sign-in and profile header, a column of menu buttons and a
 * child router that hosts the chosen screen. onCreateView inflates the layout and decides the
 * mode: if the layout contains master_detail, the child router's root is the default controller
 * (Settings, or About when settings are hidden), shown beside the menu; otherwise the root is a
 * MoreMenuController. It then binds the buttons and header and subscribes to the service, account
 * and user-info streams on the main thread. Every subscription and the sign-out work go into one
 * CompositeDisposable, which onDestroyView clears, so nothing keeps updating a destroyed view.
 * After sign-out succeeds, the child router is popped back to its root.
 */
package app.home.library

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.view.AvatarView
import com.evsanor.theheraldeedition.android.R
import app.ContextHelper
import app.account.api.AccountApi
import app.account.details.AccountDetailsFragment
import app.account.details.AccountListFragment
import app.account.social.AccountSocialFragment
import app.avatar.AvatarUploadPresenter
import app.avatar.ui.AvatarHost
import com.evsanor.pressreader.android.di.ServiceLocator
import app.payment.AboutController
import app.payment.BaseFragment
import app.payment.MoreMenuController
import app.payment.SettingsController
import app.services.ServiceHolder
import app.settings.AppSettings
import app.sharing.SharingController
import app.utils.ColorUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MoreController : BaseFragment(),
        AccountDetailsFragment.AccountDetailsHost,
        AccountListFragment.AccountListener, AvatarHost {
    /**
     * Set on each onCreateView from whether the inflated layout contains R.id.master_detail; false
     * until the first view is created.
     */
    var masterDetail = false
    /**
     * clear() in onDestroyView disposes the contents but keeps the container usable, so the next
     * onCreateView can add to the same instance.
     */
    var disposables = CompositeDisposable()

    val serviceHolder = ServiceHolder()

    /**
     * Assigned only in onCreateView, so handleBack, getCurrentController or
     * highlightSelectedButton called before the first view throws
     * UninitializedPropertyAccessException.
     */
    lateinit var childRouter: Router

    val appState = ServiceLocator.getInstance().appSettings
    /**
     * Rebuilt on every onCreateView with the service current at that time; refreshAccountViews
     * later swaps in a newer non-null service.
     */
    lateinit var avatarUploadPresenter: AvatarUploadPresenter

    /**
     * True outside SDK mode; in SDK mode it depends only on showSettingsButton. It also picks the
     * default detail controller, so it changes what master-detail shows.
     */
    fun isSettingsVisible() = ServiceLocator.getInstance().appSettings.let {
        it.appMode.isSdkMode.not() || it.sdkModeOptions.showSettingsButton
    }

    /**
     * Each rule can only hide the button. For example, if device account management is disabled
     * and the current service is null or unregistered, the second check returns false even when
     * account management is enabled.
     */
    fun isAccountVisible(): Boolean {
        if (appState.settingsOptions.isAccountManagementEnabled.not() || appState.oemBuildParams.hideAccounts) return false
        if (appState.settingsOptions.isDeviceAccountManagementEnabled.not() && serviceHolder.service?.isRegisteredUser != true) return false
        if (appState.appMode.isSdkMode && !appState.sdkModeOptions.showAccountsButton) return false
        return true
    }

    override fun onDestroyView(view: View) {
        // Cleared before super so that no subscription bound to this view delivers into it after
        // it is torn down.
        disposables.clear()
        super.onDestroyView(view)
    }

    override fun handleBack(): Boolean {
        val router = childRouter
        // With only the child root left, false lets the parent handle back.
        if (router.backstackSize > 1) {
            return router.handleBack()
        }
        return false
    }

    /**
     * The avatar presenter sees every result first, then the top child controller gets the full
     * result; neither is filtered by request code here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        avatarUploadPresenter.onActivityResult(requestCode, data)
        getCurrentController()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        avatarUploadPresenter = AvatarUploadPresenter(this, serviceHolder.service, activity)
        val view: View = inflater.inflate(R.layout.oem_more, container, false)
        view.isClickable = true
        masterDetail = view.findViewById<View>(R.id.master_detail) != null
        // The child router for this container is created once and then reused on later views, so
        // its backstack can carry over from a layout in the other mode.
        childRouter = getChildRouter(view.findViewById<ViewGroup>(R.id.child_viewcontroller_container))
        childRouter.addChangeListener(ChildChangeListener(this, view))
        if (masterDetail) {
            // Only runs when there is no root yet or the root is a menu left from single-pane
            // mode; a root that is already a detail controller is kept.
            if (!childRouter.hasRootController() || childRouter.backstack[0].controller is MoreMenuController) {
                (getCurrentController()?.takeIf { it.javaClass == getDefaultControllerClass() }
                        ?: getDefaultControllerClass().newInstance().also { controller ->
                            controller.retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
                            if (controller is SettingsController) {
                                controller.args.putBoolean("hideToolbar", masterDetail)
                                controller.updateToolbar()
                            }
                        }).also {
                    // Example: the stack [MoreMenu, AccountDetails] becomes [Settings,
                    // AccountDetails], so only the root is swapped and the open detail stays on
                    // top. If the top is already the default class, it was reused above and
                    // setRoot collapses the stack to it alone.
                    if (childRouter.backstackSize > 1) {
                        val oldController = getCurrentController()!!
                        if (oldController.javaClass != getDefaultControllerClass()) {
                            val transaction = RouterTransaction.with(it)
                            val backstack = childRouter.backstack.toMutableList()
                            backstack[0] = transaction
                            childRouter.setBackstack(backstack, SimpleSwapChangeHandler())
                            // Skips the setRoot below, which would otherwise drop the screens kept
                            // above the new root.
                            return@also
                        }
                    }
                    childRouter.setRoot(RouterTransaction.with(it))
                }
            }
        } else {
            // A root of the default class kept from a master-detail layout stays, and so does a
            // menu root with the screens over it; no root, or any other root, leads to a fresh
            // MoreMenuController.
            if (!childRouter.hasRootController() || childRouter.backstack[0].controller.javaClass != getDefaultControllerClass()
                    && childRouter.backstack[0].controller !is MoreMenuController) {
                childRouter.setRoot(RouterTransaction.with(MoreMenuController()))
            }
        }

        // Restored controllers may have been created for the other layout, so every entry, not
        // only the top one, gets the toolbar and master-detail flags that match this view.
        if (childRouter.hasRootController()) {
            for (i in 0 until childRouter.backstackSize) {
                val controller: Controller = childRouter.backstack[i].controller
                when (controller) {
                    is SharingController -> {
                        controller.hideToolbar = masterDetail
                        controller.toolbar?.also {
                            it.isVisible = masterDetail.not()
                        }
                    }

                    is SettingsController -> {
                        controller.args.putBoolean("hideToolbar", masterDetail)
                        controller.updateToolbar()
                    }

                    is AccountDetailsFragment -> {
                        controller.setMasterDetail(masterDetail)
                    }
                }
            }
        }

        if (isAccountVisible()) {
            view.findViewById<FrameLayout>(R.id.button_account).run {
                visibility = FrameLayout.VISIBLE
                setOnClickListener(MenuButtonClickListener(0, this@MoreController))
            }
        } else {
            view.findViewById<FrameLayout>(R.id.button_account).visibility = View.GONE
        }
        // Shown only when subscription management is enabled and accounts are not hidden by the
        // build.
        if (appState.settingsOptions.isSubscriptionManagementEnabled && !appState.oemBuildParams.hideAccounts) {
            view.findViewById<FrameLayout>(R.id.button_subscriptions).run {
                visibility = FrameLayout.VISIBLE
                setOnClickListener(MenuButtonClickListener(1, this@MoreController))
            }
        } else {
            view.findViewById<FrameLayout>(R.id.button_subscriptions).visibility = View.GONE
        }
        // Needs both the More location and a non-empty URL; an empty URL hides the button even
        // when the location matches.
        if (appState.oemBuildParams.onlineViewParams.location == AppSettings.OnlineViewLocation.More
                && appState.oemBuildParams.onlineViewParams.onlineViewUrl.isNotEmpty()) {
            view.findViewById<TextView>(R.id.button_online_view_title).text = appState.oemBuildParams.onlineViewParams.onlineViewTitle
            view.findViewById<View>(R.id.button_online_view).setOnClickListener(MenuButtonClickListener(2, this@MoreController))
        } else {
            view.findViewById<View>(R.id.button_online_view).visibility = View.GONE
        }
        if (isSettingsVisible()) {
            view.findViewById<View>(R.id.button_settings).setOnClickListener(MenuButtonClickListener(3, this@MoreController))
        } else {
            view.findViewById<View>(R.id.button_settings).visibility = View.GONE
        }
        // Unlike the other menu listeners, this one is given the root view rather than the
        // controller.
        view.findViewById<View>(R.id.button_feedback).setOnClickListener(MenuButtonClickListener(4, view))
        view.findViewById<View>(R.id.button_about).setOnClickListener(MenuButtonClickListener(5, this@MoreController))
        // The first binding happens right away, before any stream emits.
        bindSignInButton(view)
        updateAccountButton(view)
        // observeOn moves these updates to the main thread because they touch views.
        disposables.add(serviceHolder.serviceObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(UpdateViewConsumer(0, this@MoreController, view)))
        disposables.add(serviceHolder.changeObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(UpdateViewConsumer(1, this@MoreController, view)))
        disposables.add(AccountApi.observeSignInAvailability(AccountStateConsumer(this@MoreController, view)))
        highlightSelectedButton(view)
        for (divider in listOf<View>(view.findViewById(R.id.divider1), view.findViewById(R.id.divider2), view.findViewById(R.id.divider3), view.findViewById(R.id.divider4))) {
            divider.visibility = if (masterDetail) View.VISIBLE else View.GONE
        }

        // The handler reads the controller's current view instead of the captured one, so a call
        // made while no view is attached does nothing.
        disposables.add(serviceHolder.userInfoObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { userInfo ->
                    this@MoreController.view?.run { bindProfileName(this) }
                })

        return view
    }

    override fun onServiceSelected(service: Service) {
        // Service details open inside the child router, so in master-detail they appear in the
        // pane beside the menu.
        pageController.showServiceDetails(childRouter, service.id)
    }

    override fun onServicesUpdated() {
    }

    override fun onCurrentServiceChanged(current: Service?) {
    }

    override val currentService: Service?
        get() = serviceHolder.service

    /**
     * The info is hidden exactly when the screen is single-pane.
     */
    override fun isInfoHidden(): Boolean =
        !masterDetail


    override fun onAttach(view: View) {
        // The section is set before super so it is already current while the attach proceeds.
        pageController.setCurrentSection(this, ContextHelper.Section.MORE)
        super.onAttach(view)
    }

    /**
     * Returns the top of the child backstack, or null if the stack is empty or the top is not a
     * BaseFragment.
     */
    override fun getCurrentController(): BaseFragment? {
        var currentController: BaseFragment? = null
        childRouter.takeIf { it.hasRootController() }?.also { router ->

            currentController = router.backstack[router.backstackSize - 1].controller as? BaseFragment
        }
        return currentController
    }

    fun getDefaultControllerClass(): Class<out BaseFragment> {
        // Must give the same answer as isSettingsVisible; onCreateView compares classes against it
        // to decide whether to reuse or replace the root.
        return if (isSettingsVisible()) SettingsController::class.java else return AboutController::class.java
    }

    fun refreshAccountViews(view: View) {
        bindSignInButton(view)
        updateAccountButton(view)
        // A null service leaves the presenter holding the previous one.
        serviceHolder.service?.let { avatarUploadPresenter.service = it }
    }

    fun updateAccountButton(view: View) {
        // With no service, the button stays visible if allowed but cannot be clicked and is drawn
        // at half opacity.
        val hasService = serviceHolder.service != null
        view.findViewById<FrameLayout>(R.id.button_account).run {
            visibility = if (isAccountVisible()) View.VISIBLE else View.GONE
            isClickable = hasService
            isEnabled = hasService
            alpha = if (hasService) 1.0f else 0.5f
        }
    }

    fun highlightSelectedButton(view: View) {
        // An empty stack is treated as Settings, so the settings button is the one highlighted.
        val controllerClass: Class<*> = when (childRouter.backstackSize) {
            0 -> SettingsController::class.java
            else -> {
                childRouter.backstack[childRouter.backstackSize - 1].controller.javaClass
            }
        }

        // Both account screens map to the account button; any class not listed, including
        // MoreMenuController, maps to settings.
        val selectedButton = when (controllerClass) {
            AccountDetailsFragment::class.java -> view.findViewById<View>(R.id.button_account)
            AccountSocialFragment::class.java -> view.findViewById<View>(R.id.button_account)
            SharingController::class.java -> view.findViewById<View>(R.id.button_subscriptions)
            AboutController::class.java -> view.findViewById<View>(R.id.button_about)
            else -> view.findViewById<View>(R.id.button_settings)
        }
        val group = view.findViewById<LinearLayout>(R.id.selectable_buttons)
        // Only master-detail highlights. Every child of selectable_buttons is reset to the block
        // background first, so just one row ends up marked.
        if (masterDetail) {
            for (button in group.children) {
                button.setBackgroundColor(when {
                    masterDetail.not() -> 0
                    else -> ColorUtils.resolveColor(button.context, R.color.settings_block_bg)
                })
                if (button === selectedButton) {
                    button.setBackgroundColor(button.resources.getColor(R.color.item_selected_background))
                }
            }
        }
    }

    fun bindSignInButton(view: View?) {
        val service = serviceHolder.service
        // The view must be non-null; null throws here.
        val button = view!!.findViewById<TextView>(R.id.sign_in_button)
        val progress = view.findViewById<ProgressBar>(R.id.sign_in_progress)
        val authorImageView = view.findViewById<AvatarView>(R.id.profile_photo)
        // Hides the sign-in button and avatar when accounts are hidden by the build, or in SDK
        // mode without an accounts button.
        if (appState.oemBuildParams.hideAccounts || appState.appMode.isSdkMode && !appState.sdkModeOptions.showAccountsButton) {
            button.visibility = View.GONE
            authorImageView.visibility = View.GONE
        }
        styleSignInButton(button)
        bindProfileName(view)
        // A service that exists but is not registered is treated like having no service and gets
        // the sign-in branch.
        if (service != null && service.isRegisteredUser) {
            button.setText(R.string.sign_out)
            button.setOnClickListener {
                // The button is swapped for the spinner while SignOutCallable runs on the io
                // scheduler; the success and error consumers receive the button and progress on
                // the main thread.
                button.visibility = View.GONE
                progress.visibility = View.VISIBLE
                disposables.add(Single.fromCallable(SignOutCallable(this@MoreController))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SignOutSuccessConsumer(this@MoreController, button, progress),
                                SignOutErrorConsumer(this@MoreController, button, progress)))
            }
            // Tapping the avatar of a registered user leads to IndexedClickListener index 0, the
            // avatar picker.
            authorImageView.setUser(service.displayTitle, service.coverUrl)
            authorImageView.setOnClickListener(IndexedClickListener(0, this@MoreController))
        } else {
            button.setText(R.string.sing_in)
            // Index 1 opens sign-in.
            button.setOnClickListener(IndexedClickListener(1, this@MoreController))
            authorImageView.showPlaceholder()
            // Replaces any avatar-picker listener left from a previous signed-in binding.
            authorImageView.setOnClickListener(NoOpClickListener)
        }
    }

    fun bindProfileName(rootView: View) {
        val service = serviceHolder.service
        val authorName = rootView.findViewById<TextView>(R.id.profile_name)
        if (service != null && service.isRegisteredUser) {
            // Uses the user's full name when userInfo has one, and falls back to the service title
            // otherwise.
            authorName.text = service.userInfo?.fullName ?: service.title
            authorName.visibility = View.VISIBLE
        } else {
            // The text is cleared as well as hidden, so an old name cannot reappear if something
            // else makes it visible.
            authorName.text = ""
            authorName.visibility = View.GONE
        }
    }

    fun styleSignInButton(button: TextView) {
        // Enabled state and colour both follow isSignInEnabled: green and enabled, or grey and
        // disabled.
        button.isEnabled = (AccountApi.isSignInEnabled())
        button.setTextColor(
                ContextCompat.getColor(button.context,
                        if (AccountApi.isSignInEnabled()) R.color.pressreader_main_green else R.color.grey_light_9))
    }

    override fun showSignOutDialog() {
        val activity: Activity? = activity
        val service = serviceHolder.service
        // Without a service or an attached activity, no dialog is shown.
        if (service == null || activity == null) return

        val builder = AlertDialog.Builder(activity, R.style.Theme_Pressreader_Info_Dialog_Alert)
        val title = when {
            // Device accounts get a reset-activation title; other accounts get a sign-out title.
            service.isDeviceAccount -> getString(R.string.reset_activation)
            else -> getString(R.string.sign_out)
        }
        builder.setTitle(title).setMessage(service.displayName)
        builder.setPositiveButton(R.string.btn_yes) { dialog, which ->
            if (isFinishing) return@setPositiveButton
            dialog.dismiss()
            val progress = ProgressDialog.show(activity, "", ServiceLocator.getInstance().context.getText(R.string.dlg_processing))
            // Written on the io thread and read in subscribe on the main thread after the
            // Completable completes.
            var failure: Exception? = null
            val disposable = Completable.fromAction {
                try {
                    val accountService = ServiceLocator.getInstance().accountService
                    accountService.signOut(service, !service.enabled)
                    // If sign-out leaves no current service, the default one is restored before
                    // the screen is updated.
                    if (ServiceLocator.getInstance().serviceManager.currentService == null) {
                        ServiceLocator.getInstance().accountService.restoreDefaultService()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    failure = e
                }
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    // The progress goes with the view too, when the view goes first.
                    .doOnDispose { progress.dismiss() }
                    .subscribe {
                        // If the activity is finishing, the result is dropped, including the
                        // popToRoot.
                        if (isFinishing) return@subscribe
                        if (progress.isShowing) {
                            progress.dismiss()
                        }
                        // A failed sign-out shows its error and leaves the screens as they are.
                        failure?.let {
                            // Shows the exception message, or the network-error string when the
                            // message is null.
                            Toast.makeText(activity, it.message ?: getString(R.string.error_network_error), Toast.LENGTH_LONG).show()
                            return@subscribe
                        }
                        // After a successful sign-out, any account screens opened over the child
                        // root are removed.
                        childRouter.popToRoot()
                    }
            // Held with the other subscriptions, so onDestroyView disposes it and doOnDispose
            // closes the progress dialog.
            disposables.add(disposable)
        }

        builder.setNegativeButton(R.string.btn_no) { dialog, which ->
            if (isFinishing) return@setNegativeButton
            dialog?.dismiss()
        }
        builder.show()
    }

    override fun getAvatarView(): ImageView? {
        // Null when the view is gone or profile_photo has no avatar_image child.
        return view?.findViewById<ViewGroup>(R.id.profile_photo)?.findViewById<ImageView>(R.id.avatar_image)
    }

    /**
     * A shared stateless listener, used to replace an earlier click listener with one that does
     * nothing.
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            //intentionally do nothing
        }
    }

    /**
     * The index selects the action: 0 starts avatar picking and 1 opens sign-in. Other indexes do
     * nothing, and for 0 or 1 the owner must be a MoreController or the cast throws.
     */
    class IndexedClickListener(private val index: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (index) {
                0 -> {
                    (owner as MoreController).avatarUploadPresenter.pickAvatar()
                }
                1 -> {
                    (owner as MoreController).apply {
                        // Sign-in is shown on the dialog router when one exists; otherwise it uses
                        // this controller's own router.
                        pageController.showSignIn(dialogRouter ?: router, false, false, null)
                    }
                }
            }
        }
    }
}
