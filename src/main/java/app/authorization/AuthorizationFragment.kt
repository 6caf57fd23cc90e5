/*
 * Drives a sign-in screen that pages through a ViewFlipper: an optional social onboarding page,
 * the e-mail/password form and a password recovery form. onCreateView reads the argument Bundle
 * once to decide which pages stay, which buttons show and which fields are prefilled. Taps on
 * social provider buttons come back through onAccountSelected, and the e-mail form's listeners
 * toggle the loading states. Every exit goes through finishWithResult, which may first show an
 * e-mail consent dialog and then posts a trial event, passes a back command or opens the store or
 * bookmarks. View references are kept between onCreateView and onDestroyView, and every Rx
 * subscription made here except the permissions one is added to subscription.
 */
package app.authorization

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.Spannable
import android.text.TextUtils
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import app.ContextHelper
import app.authorization.SocialSignInAction.AccountPresenterCallbacks
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.pressreader.android.di.ServiceLocator
import app.email.EmailSocialAccount
import app.orders.AlertDialogFactory
import app.orders.accounts.AccountManager
import app.orders.events.ShowTrialDialogEvent
import app.orders.model.ViewModelHolder
import app.settings.AppSettings
import app.settings.ClientRepository
import app.payment.BaseFragment
import app.payment.DialogResultHost
import app.rx.dialogs.ProgressDialogTransformer
import app.social.PermissionsResultConsumer
import app.social.SocialAccount
import app.social.SocialAccountsRepository
import app.text.links.LinkTouchMovementMethod
import app.account.api.AccountApi
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.evsanor.theheraldeedition.android.R

/**
 * Acts as the DialogResultHost of the e-mail consent dialog opened in finishWithResult, so that
 * dialog's cancel comes back through onCancel.
 */
class AuthorizationFragment(arguments: Bundle) : BaseFragment(arguments), DialogResultHost,
    AccountPresenterCallbacks {

    // Common
    val stateKey = "Restore_View_State_Key"
    var settingsStore: AlertDialogFactory = ServiceLocator.instance.alertDialogFactory
    var accountManager: AccountManager = ServiceLocator.instance.accountManager

    var socialSigninManager: SocialAccountsRepository =
        ServiceLocator.instance.socialSigninManager
    var clientRepository: ClientRepository = ServiceLocator.instance.clientRepository
    /**
     * Request code passed to showSignUp when an e-mail account is picked while the Bundle marks
     * the user as signing up.
     */
    val dialogRequestCode: Int = 2099
    /**
     * Created during construction, so posted work runs on that thread's looper after the current
     * work ends; init uses it to finish and onCreateView uses it to focus a field.
     */
    val handler: Handler = Handler()
    val appConfig: AppSettings = ServiceLocator.instance.appSettings

    /**
     * Set from EXTRA_SERVER_URL in onCreateView before any check reads it; a non-empty value turns
     * off social sign-in and switches the form to login-id mode.
     */
    var serverUrl: String? = null
    var returnToPayment: Boolean = false
    /**
     * Read from the Bundle in onCreateView; when true, finishWithResult posts a
     * ShowTrialDialogEvent instead of handling the store, bookmarks or back-command extras.
     */
    var navigateToTrialDialog: Boolean = false

    // Views
    var rootView: ViewGroup? = null
    var toolbarView: ViewGroup? = null
    var viewFlipper: ViewFlipper? = null
    var progressBar: ProgressBar? = null
    var skipButton: View? = null
    var backButton: ImageView? = null
    var closeButton: ImageView? = null
    /**
     * Stays true once skipOnboarding has run, so the two guarded calls in onCreateView remove the
     * first flipper page only once; a second removal would drop the e-mail form.
     */
    var onboardingTrimmed = false
    var serviceState: ViewModelHolder? = null

    init {
        // Account state is prepared first. If the SDK settings forbid adding accounts, the screen
        // shows a toast and closes once it has been shown: while it is constructed it has no
        // activity or router yet.
        accountManager.prepare()
        if (!appConfig.sdkModeOptions.allowAddAccount) {
            Toast.makeText(ServiceLocator.instance.context, "SDK does not permit to add account", Toast.LENGTH_LONG)
                .show()
            handler.post { finish() }
        }
    }

    /**
     * Called when the consent dialog is dismissed; it passes false so finishing does not open the
     * consent dialog a second time.
     */
    override fun onCancel() {
        finishWithResult(Activity.RESULT_OK, false)
    }

    /**
     * Returns true, consuming back, when the flipper is past its first page and slides one page
     * back with right-hand animations. On the first page it returns false so the default back
     * handling runs. It requires the view to exist, because viewFlipper is non-null only between
     * onCreateView and onDestroyView.
     */
    override fun handleBack(): Boolean {
        if (viewFlipper!!.displayedChild > 0) {
            viewFlipper!!.setInAnimation(activity, R.anim.slide_right_in)
            viewFlipper!!.setOutAnimation(activity, R.anim.slide_right_out)
            viewFlipper!!.showPrevious()
            return true
        }
        return false
    }

    /**
     * The height is the toolbar height plus the content and paddings, plus 32 dp. Recovery mode
     * counts only the recovery frame. Otherwise the taller of the form frame and the onboarding
     * root is used, so the dialog does not resize while paging. Example: toolbar 100, main frame
     * 600, onboarding 800, paddings 40 and 20 give 960 plus the pixels of 32 dp. The width comes
     * from a dimension resource, or 0 when resources is null.
     */
    override fun measureDialog(maxHeight: Int, outSize: Point) {
        var result = toolbarView?.measuredHeight ?: 0
        if (isRecoveryMode()) {
            result += getViewHeightSafe(R.id.recovery_view_frame)
            result += getHeightPaddingsSafe(R.id.main_scrool_frame)
            result += getHeightPaddingsSafe(R.id.authorization_container)
        }
        else {
            result += kotlin.math.max(
                getViewHeightSafe(R.id.main_frame),
                getViewHeightSafe(R.id.authorization_onboarding_root_view)
            )
            result += getHeightPaddingsSafe(R.id.main_scrool_frame)
            result += getHeightPaddingsSafe(R.id.authorization_container)
        }
        outSize.y = result + AccountApi.dpToPx(32)
        outSize.x = resources?.getDimensionPixelOffset(R.dimen.dialog_width_auth) ?: 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the social sign-in repository only when social sign-in is possible for
        // this screen.
        if (shouldHandleSocialResults()) {
            subscription.add(socialSigninManager.handleActivityResult(requestCode, resultCode, data))
        }
    }

    override fun onAttach(view: View) {
        // The activity is attached to the account manager before the base attach runs, and only
        // when social results are handled here.
        if (shouldHandleSocialResults()) {
            val currentActivity = activity
            if (currentActivity != null) {
                ServiceLocator.instance.accountManager.attach(currentActivity)
            }
        }
        super.onAttach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The layout is inflated without attaching it, so the container supplies only layout
        // params.
        val rcRoot = inflater.inflate(R.layout.authorization_social, container, false)
        // serverUrl must be set before the checks below, because hasServerUrl,
        // isSocialSignInAvailable and hasPrefilledCredentials all read it.
        serverUrl = args.getString(EXTRA_SERVER_URL)
        rootView = rcRoot.findViewById(R.id.root_view)
        viewFlipper = rcRoot.findViewById(R.id.view_flipper)
        progressBar = rcRoot.findViewById(R.id.onboarding_authorization_progress)
        skipButton = rcRoot.findViewById(R.id.skip_button)
        toolbarView = rcRoot.findViewById(R.id.toolbar)
        if (toolbarView != null) {
            backButton = toolbarView!!.findViewById(R.id.dialog_back)
            closeButton = toolbarView!!.findViewById(R.id.dialog_close)
            val title = toolbarView!!.findViewById<View>(R.id.dialog_title)
            title.visibility = View.GONE
        }
        // Social path: onboarding stays first and the skip or back buttons are set up. Other path:
        // a close button is shown, the onboarding page is removed, the progress bar is hidden and
        // focus moves to the first empty field once the view is attached.
        if (isSocialSignInAvailable() && !hasPrefilledCredentials()) {
            configureNavigationButtons()
            viewFlipper?.addOnLayoutChangeListener(LayoutChangeListener(this))
        }
        else {
            closeButton?.apply {
                setImageResource(R.drawable.ic_close)
                setOnClickListener(ClickHandler(BUTTON_CLOSE_CLICK, this@AuthorizationFragment))
                visibility = View.VISIBLE
            }
            backButton?.visibility = View.GONE
            if (!onboardingTrimmed) {
                skipOnboarding()
            }
            if (progressBar != null) {
                progressBar!!.visibility = View.GONE
            }
            handler.post { focusEmptyField(rcRoot) }
        }
        // Sign-up shows only without a server URL, when the last active service is missing,
        // unregistered or offline, and when registration is not hidden. Example: a registered
        // online user gives false, and so does a set server URL.
        val needShowSignUp = !hasServerUrl() &&
                ServiceLocator.instance.serviceManager.getLastActiveService().let {
                    it == null || !it.isRegisteredUser || it.offline
                } && !appConfig.featureFlags.isHideRegister
        val signInTextView: View? = rcRoot.findViewById(R.id.sign_in_label)
        val signInBottomLine: View? = rcRoot.findViewById(R.id.sign_in_divider)
        if (AccountApi.isTablet()) {
            signInTextView?.visibility = View.GONE
            signInBottomLine?.visibility = View.GONE
        }
        // Unlike the other lookups, this button is taken as non-null, so the layout must contain
        // it.
        rcRoot.findViewById<MaterialButton>(R.id.authorization_btn_signup).apply {

            if (needShowSignUp) {
                visibility = View.VISIBLE
                setOnClickListener(SignUpClickListener(this@AuthorizationFragment, needShowSignUp))
            }
            else {
                visibility = View.GONE
            }

        }
        val isThemeTablet = AccountApi.isTablet()
        val logo = rcRoot.findViewById<View?>(R.id.logo1)
        val background = rcRoot.findViewById<View>(R.id.gradient_background)
        // Logo animation is wired to pre-draw and scroll callbacks only when the gradient
        // background is visible.
        if (background != null && logo != null) {
            if (background.visibility == View.VISIBLE) {
                val animator = LayoutAnimator(logo, isThemeTablet, background)
                val observer = rcRoot.viewTreeObserver
                observer.addOnPreDrawListener(PreDrawListener(animator))
                observer.addOnScrollChangedListener(ScrollListener(animator))
            }
        }
        // On tablets, a tap on the dimmed background and the close button both leave the screen;
        // the button uses type 1, which pops the router or presses back.
        if (AccountApi.isTablet()) {
            val blackBg: View? = rcRoot.findViewById(R.id.dialog_background)
            blackBg?.setOnClickListener(BackgroundClickListener(this))
            val close: View? = rcRoot.findViewById(R.id.btn_close)
            close?.setOnClickListener(ClickHandler(BUTTON_BACK, this))
        }
        val agreeText = rcRoot.findViewById<TextView>(R.id.user_agree_text)
        if (agreeText != null) {
            agreeText.movementMethod = LinkTouchMovementMethod.create(LinkClickListener(this))
            val string =
                agreeText.context.getString(R.string.onboarding_authorization_agree_text)
            // From API 24 the two-argument fromHtml with legacy mode is used; older releases use
            // the one-argument form.
            val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
            }
            else {
                Html.fromHtml(string)
            }
            // The cast requires fromHtml to return a Spannable. The original spans stay, and each
            // link gets an extra plain URLSpan over the same range, with flags 0.
            val s = spanned as Spannable
            val spans = s.getSpans(0, s.length, URLSpan::class.java)
            // Each link gets a new span with its own URL
            for (span in spans) {
                val url = span.url
                s.setSpan(URLSpan(url), s.getSpanStart(span), s.getSpanEnd(span), 0)
            }
            agreeText.text = s
        }
        // Provider buttons load asynchronously, and SocialProvidersConsumer fills the onboarding
        // container. Errors go to RxJava's missing-error handler, which reports them through
        // RxJavaPlugins.
        if (!hasPrefilledCredentials() && appConfig.featureFlags.isSocialSigninEnabled) {
            val context = rcRoot.context
            val container: ViewGroup? =
                rcRoot.findViewById(R.id.authorization_onboarding_container)
            if (isSocialSignInAvailable() && container != null) {
                subscription.add(
                    socialSigninManager
                        .getProviders()
                        .subscribe(
                            SocialProvidersConsumer(
                                this@AuthorizationFragment,
                                container,
                                context,
                                rcRoot
                            ), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING
                        )
                )
            }
            else {
                // Without social sign-in, the onboarding page is dropped here unless the earlier
                // branch already did it; the flag guard keeps the e-mail form from being removed
                // as well.
                if (!onboardingTrimmed) {
                    skipOnboarding()
                }
                if (progressBar != null) {
                    progressBar!!.visibility = View.GONE
                }
            }
        }
        // A provider name in the Bundle starts that provider's sign-in at once, behind a progress
        // dialog.
        val oauthServerName =
            args.getString(EXTRA_PROVIDER)
        if (!TextUtils.isEmpty(oauthServerName)) {
            showProgressDialog(null)
            subscription.add(
                socialSigninManager
                    .signIn(oauthServerName)
                    .subscribe(
                        ProviderSuccessConsumer(this@AuthorizationFragment),
                        ProviderErrorConsumer.INSTANCE
                    )
            )
        }

        rcRoot.apply {
            findViewById<TextInputLayout>(R.id.authorization_client_name)?.editText?.apply {
                // The active client name is selected, so typing replaces it.
                setText(clientRepository.activeClientName)
                selectAll()
            }
            // These casts require the user name and password layouts to exist whenever the
            // matching Bundle keys are present.
            if (args.containsKey(EXTRA_USER_NAME)) {
                (findViewById(R.id.authorization_user_name) as TextInputLayout).editText
                    ?.setText(args.getString(EXTRA_USER_NAME))
            }
            if (args.containsKey(EXTRA_PASSWORD)) {
                (findViewById(R.id.authorization_password) as TextInputLayout).editText
                    ?.setText(args.getString(EXTRA_PASSWORD))
            }
            findViewById<MaterialButton>(R.id.authorization_btn_authorize)?.setOnClickListener(
                AuthorizeClickListener(this@AuthorizationFragment, this)
            )
            findViewById<View>(R.id.recovery_btn_recovery)?.setOnClickListener(
                RecoveryClickListener(this@AuthorizationFragment, this)
            )
            findViewById<TextView>(R.id.authorization_btn_recovery)?.apply {
                this.setOnClickListener(ForgotPasswordClickListener(this@AuthorizationFragment, rcRoot))
                paintFlags = paintFlags or rcRoot.resources.getInteger(R.integer.authorization_recovery_paing_flag)
            }
            // Server URL mode: the user name takes plain text with a login-id hint, the password
            // field loses its compound drawables and the forgot-password link is hidden.
            if (hasServerUrl()) {
                findViewById<EditText>(R.id.authorization_user_name_edit)?.apply {
                    inputType = EditorInfo.TYPE_CLASS_TEXT
                }
                findViewById<TextInputLayout>(R.id.authorization_user_name)?.apply {
                    this.hint =
                        rcRoot.resources.getString(
                            R.string.login_id
                        )
                }
                findViewById<EditText>(R.id.authorization_password_edit)?.apply {
                    this.setCompoundDrawables(null, null, null, null)
                }
                findViewById<View>(R.id.authorization_btn_recovery)?.apply {
                    this.visibility = View.GONE
                }
            }
            navigateToTrialDialog = args.getBoolean(EXTRA_NAVIGATE_TO_TRIAL_DIALOG, false)
            returnToPayment = args.getBoolean(EXTRA_RETURN_TO_PAYMENT, false)
        }


        // Recovery mode drops the pages before the recovery form (onboarding, e-mail form) so it shows first.
        if (isRecoveryMode()) {
            // Example: when the onboarding page was already removed and the recovery frame sits at
            // index 1, one more removal puts it first. If the frame is not a flipper child,
            // indexOfChild gives -1 and repeat runs zero times.
            repeat(viewFlipper!!.indexOfChild(rcRoot.findViewById(R.id.recovery_view_frame))) { skipOnboarding() }
        }
        rcRoot.findViewById<EditText>(R.id.authorization_user_name_edit)?.apply {
            this.onFocusChangeListener = FocusChangeListener(this@AuthorizationFragment)
        }
        return rcRoot
    }

    /**
     * View references are cleared so the fragment keeps no detached view tree; methods that use
     * viewFlipper with !! must not run after this.
     */
    override fun onDestroyView(view: View) {
        rootView = null
        toolbarView = null
        viewFlipper = null
        progressBar = null
        skipButton = null
        backButton = null
        closeButton = null
        super.onDestroyView(view)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The active provider receives the permission result through PermissionsResultConsumer;
        // errors are only printed, and this subscription is not added to subscription.
        if (shouldHandleSocialResults()) {
            socialSigninManager.getActiveProvider()
                .subscribe(
                    PermissionsResultConsumer(permissions, grantResults),
                    { it.printStackTrace() })
        }
    }

    /**
     * Advances the flipper until the current page's id equals the one stored by onSaveViewState;
     * the advance count is capped at childCount + 1.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        viewFlipper?.apply {
            val limit = childCount
            for (i in 0..limit) {
                val child = viewFlipper!!.currentView
                if (child != null &&
                    child.id == savedViewState.getInt(stateKey)
                ) {
                    break
                }
                viewFlipper!!.showNext()
            }
        }
        super.onRestoreViewState(view, savedViewState)
    }

    /**
     * The current page is saved by view id, not by index, because onCreateView may remove leading
     * pages and shift the indexes.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        viewFlipper?.apply {
            val child = viewFlipper!!.currentView
            if (child != null) {
                outState.putInt(stateKey, child.id)
            }
        }
        super.onSaveViewState(view, outState)
    }

    /**
     * E-mail accounts either open sign-up, when the Bundle marks the user as signing up, or slide
     * to the next page and focus a field. Other providers need a service: with one they authorize
     * at once, passing true when it is not a device account. Without one, ServiceCallable runs on
     * the io scheduler behind a progress dialog, and SocialAccountConsumer continues the flow on
     * the main thread.
     */
    fun onAccountSelected(socialAccount: SocialAccount) {
        if (socialAccount is EmailSocialAccount) {
            if (args.getBoolean(
                    EXTRA_IS_USER_SIGNING_UP,
                    false
                )
            ) {
                ServiceLocator.instance.getContextHelper()
                    .showSignUp(
                        router, null, dialogRequestCode
                    )
            }
            else {
                viewFlipper?.setInAnimation(activity, R.anim.slide_left_in)
                viewFlipper?.setOutAnimation(activity, R.anim.slide_left_out)
                viewFlipper?.showNext()
                focusEmptyField(view)
            }
        }
        else {
            val service = ServiceLocator.instance.serviceManager.getLastActiveService()
            val providerId = socialAccount.providerName()
            if (service == null) {
                subscription.add(
                    io.reactivex.Single.fromCallable(ServiceCallable.INSTANCE)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(
                            ProgressDialogTransformer(
                                activity
                            )
                        )
                        .subscribe(
                            SocialAccountConsumer(
                                this@AuthorizationFragment,
                                socialAccount
                            ),
                            ErrorConsumer(this@AuthorizationFragment)
                        )
                )
            }
            else {
                socialAccount.authorize(
                    activity,
                    service,
                    !service.isDeviceAccount,
                    null,
                    SocialAuthCallback(this, providerId, service)
                )
            }
        }
    }

    /**
     * Locks the three input layouts and the sign-up button, blanks the sign-in button and shows
     * its progress bar. A later call with false restores the sing_in label and re-enables
     * everything, so each true call needs a matching false.
     */
    fun setSigningInState(isSigningIn: Boolean) {
        val editable = !isSigningIn
        view?.findViewById<TextInputLayout>(R.id.authorization_user_name)?.isEnabled = editable
        view?.findViewById<TextInputLayout>(R.id.authorization_password)?.isEnabled = editable
        view?.findViewById<TextInputLayout>(R.id.authorization_client_name)?.isEnabled = editable
        val signInButton = view?.findViewById<MaterialButton>(R.id.authorization_btn_authorize)
        if (isSigningIn) {
            signInButton?.text = ""
            signInButton?.isEnabled = false
            view?.findViewById<MaterialButton>(R.id.authorization_btn_signup)?.isEnabled = false
            view?.findViewById<ProgressBar>(R.id.authorization_progressbar)?.visibility =
                View.VISIBLE
        }
        else {
            signInButton?.setText(R.string.sing_in)
            signInButton?.isEnabled = true
            view?.findViewById<MaterialButton>(R.id.authorization_btn_signup)?.isEnabled = true
            view?.findViewById<ProgressBar>(R.id.authorization_progressbar)?.visibility = View.GONE
        }
    }

    /**
     * The same pattern for the recovery form: true disables the user name and button and shows the
     * spinner; false restores the btn_send label.
     */
    fun setRecoveryLoadingState(state: Boolean) {
        val editable = !state
        view?.findViewById<TextInputLayout>(R.id.recovery_user_name)?.isEnabled = editable
        val signInButton = view?.findViewById<MaterialButton>(R.id.recovery_btn_recovery)
        if (state) {
            signInButton?.text = ""
            signInButton?.isEnabled = false
            view?.findViewById<ProgressBar>(R.id.recovery_progressbar)?.visibility = View.VISIBLE
        }
        else {
            signInButton?.setText(R.string.btn_send)
            signInButton?.isEnabled = true
            view?.findViewById<ProgressBar>(R.id.recovery_progressbar)?.visibility = View.GONE
        }
    }

    fun showLayoutError(layout: TextInputLayout, value: String?) {
        layout.apply {
            // Errors are enabled before the message is set, so the layout has its error view ready
            // for the text.
            isErrorEnabled = true
            error = value
        }
    }


    /**
     * Hides close, and shows exactly one of skip or back based on EXTRA_SHOW_SKIP_BUTTON. Example:
     * true shows skip, hides back and wires skip to type 0, which finishes with result 2. It runs
     * again after each skipOnboarding.
     */
    fun configureNavigationButtons() {
        closeButton?.visibility = View.GONE
        skipButton?.apply {
            visibility = if (args.getBoolean(EXTRA_SHOW_SKIP_BUTTON, false)) {
                View.VISIBLE
            }
            else {
                View.GONE
            }
            setOnClickListener(ClickHandler(BUTTON_SKIP_CLICK, this@AuthorizationFragment))
        }
        backButton?.apply {
            setOnClickListener(ClickHandler(BUTTON_BACK_CLICK, this@AuthorizationFragment))
            visibility = if (!args.getBoolean(EXTRA_SHOW_SKIP_BUTTON, false)) {
                View.VISIBLE
            }
            else {
                View.GONE
            }
        }
    }

    /**
     * Removes whatever page is first in the flipper, not a particular view, so every call shortens
     * the page list by one.
     */
    fun skipOnboarding() {
        onboardingTrimmed = true
        viewFlipper?.removeViewAt(0)
        configureNavigationButtons()
    }

    fun addSocialButton(
        provider: SocialAccount,
        context: Context,
        parent: ViewGroup
    ) {
        // Inflated against parent for its layout params, but not attached until addView below.
        val source = LayoutInflater
            .from(context)
            .inflate(
                R.layout.authorization_social_rect_button,
                parent,
                false
            )
        // Label, colors and icon come from the provider's resources only when the root is a
        // MaterialButton; the click handler is set either way and leads to onAccountSelected.
        if (source is MaterialButton) {
            source.text =
                (resources!!.getString(R.string.continue_with) + " " + provider.title())
            source.setBackgroundColor(resources!!.getColor(provider.colorRes()))
            source.setTextColor(resources!!.getColor(provider.textColorRes()))
            source.icon = resources?.getDrawable(provider.iconRes())
        }
        source.setOnClickListener { onAccountSelected(provider) }
        parent.addView(source)
    }

    /**
     * True only when all three hold: no server URL, the social feature flag is on and there is a
     * last active service.
     */
    fun isSocialSignInAvailable() =
        !hasServerUrl() && appConfig.featureFlags.isSocialSigninEnabled
                && ServiceLocator.instance.serviceManager.getLastActiveService() != null

    fun hasServerUrl() = !TextUtils.isEmpty(serverUrl)
    fun isRecoveryMode() = args.getBoolean(EXTRA_RECOVERY_PASSWORD, false)
    /**
     * Combines the availability check with the feature flag read again from ServiceLocator's
     * appSettings, the source appConfig was taken from.
     */
    fun shouldHandleSocialResults(): Boolean {
        return isSocialSignInAvailable()
                && ServiceLocator.instance.appSettings.featureFlags.isSocialSigninEnabled
    }

    /**
     * Any one of a server URL, the skip-to-e-mail flag or a supplied user name means the user goes
     * straight to the e-mail form without social onboarding.
     */
    fun hasPrefilledCredentials(): Boolean {
        return hasServerUrl() ||
                args.getBoolean(
                    EXTRA_IS_SKIPPING_TO_EMAIL_LOGIN,
                    false
                ) ||
                args.containsKey(EXTRA_USER_NAME)
    }

    fun finishWithResult(resultCode: Int, allowAskingEmailConsent: Boolean) {
        var intent: Intent? = null
        // With consent allowed on a successful result, the consent dialog opens and this method
        // returns without finishing. The dialog's result host is set only when it is a
        // SocialSignInAction, and a cancel comes back through onCancel.
        if (allowAskingEmailConsent && resultCode == Activity.RESULT_OK) {
            val dialog = ServiceLocator.instance.getContextHelper().showEmailConsent(dialogRouter,
                Bundle(), Activity.RESULT_OK) as? SocialSignInAction ?: return
            dialog.dialogResultHost = this
            return
        }
        else {
            // The trial event is posted and then control drops to the final finish with a null
            // intent.
            if (navigateToTrialDialog) {
                RxBus.INSTANCE.subject.apply {
                    onNext(
                        ShowTrialDialogEvent(
                            ServiceLocator.instance.serviceManager.currentService
                        )
                    )
                }
            }
            else {
                // When the screen was opened for a result, a back_command in the Bundle is copied
                // to the result intent. Example: back_command 5 finishes with an intent holding 5;
                // the default -1 adds no intent.
                if (args
                        .getInt(EXTRA_REQUEST_FOR_RESULT) != 0
                ) {
                    val extra =
                        args.getInt("back_command", -1)
                    if (extra != -1) {
                        intent = Intent()
                        intent.putExtra("back_command", extra)
                    }
                }
                if (args.getBoolean(
                        EXTRA_OPEN_STORE,
                        false
                    )
                ) {
                    // The router is looked up before finish, and the store controller opens on it
                    // afterwards; the early return prevents a second finish.
                    val routerTemp = ContextHelper.findRouter(activity)
                    finish(resultCode, intent)
                    routerTemp?.also { targetRouter ->
                        val contextHelper = ServiceLocator.instance.getContextHelper()
                        contextHelper.getLocalStoreControllerClass()?.also {
                            contextHelper.openController(
                                targetRouter,
                                it,
                                null
                            )
                        }
                    }
                    return
                }
                else if (args.getBoolean(
                        EXTRA_OPEN_BOOKMARKS,
                        false
                    )
                ) {
                    // Same order for bookmarks: find the router, finish, then open bookmarks on
                    // that router.
                    val routerTemp = ContextHelper.findRouter(activity)
                    finish(resultCode, intent)
                    routerTemp?.also {
                        ServiceLocator.instance.getContextHelper().openBookmarks(it)
                    }
                    return
                }
            }
        }
        finish(resultCode, intent)
    }

    /**
     * Focuses the user name when it is blank after trimming spaces and control characters,
     * otherwise the password when that is blank; when both are filled, focus goes back to the user
     * name.
     */
    fun focusEmptyField(view: View?) {

        var email = view?.findViewById<TextInputLayout>(R.id.authorization_user_name)
            ?.editText
            ?.text
            .toString()
        if (email.trim { it <= ' ' }.isEmpty()) {
            view?.findViewById<TextInputLayout>(R.id.authorization_user_name)
                ?.requestFocus()
        }
        else {
            val password =
                view?.findViewById<TextInputLayout>(R.id.authorization_password)
                    ?.editText
                    ?.text
                    .toString()
            if (password.trim { it <= ' ' }.isEmpty()) {
                view?.findViewById<TextInputLayout>(R.id.authorization_password)
                    ?.requestFocus()
            }
            else {
                view?.findViewById<TextInputLayout>(R.id.authorization_user_name)
                    ?.requestFocus()
            }
        }
    }

    companion object {

        /**
         * Bundle keys read from args. The button codes share values: skip and close are both 0,
         * back click and back are both 1, matching the two branches of ClickHandler.
         */
        private const val EXTRA_SHOW_SKIP_BUTTON = "show_skip_button"
        private const val BUTTON_SKIP_CLICK = 0
        private const val BUTTON_BACK_CLICK = 1
        private const val BUTTON_CLOSE_CLICK = 0
        private const val BUTTON_BACK = 1
        private const val EXTRA_PASSWORD = "password"
        private const val EXTRA_IS_USER_SIGNING_UP = "is_user_signing_up"
        private const val EXTRA_RECOVERY_PASSWORD = "recovery_password"
        private const val EXTRA_OPEN_STORE = "toLocalStore"
        private const val EXTRA_OPEN_BOOKMARKS = "open_bookmarks"
        private const val EXTRA_NAVIGATE_TO_TRIAL_DIALOG = "navigate_to_trial_dialog"
        private const val EXTRA_SERVER_URL = "SERVER_URL"
        private const val EXTRA_RETURN_TO_PAYMENT = "return_to_payment"
        private const val EXTRA_IS_SKIPPING_TO_EMAIL_LOGIN = "is_skipping_to_email_login"
        private const val EXTRA_USER_NAME = "username"
        private const val EXTRA_REQUEST_FOR_RESULT = "requestForResult"
        private const val EXTRA_PROVIDER = "provider"
    }

    /**
     * target must be an AuthorizationFragment for types 0 and 1, since both cast it; any other
     * type throws.
     */
    class ClickHandler(
        val type: Int,
        val target: Any
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                0 -> {
                    val self = target as AuthorizationFragment
                    // Type 0 finishes with result code 2 and no consent prompt.
                    self.finishWithResult(2, false)
                }
                1 -> {
                    val self: AuthorizationFragment = target as AuthorizationFragment
                    // Type 1 calls showKeyboard(false), then pops the router's current controller
                    // when its back stack is not empty, or else forwards to the activity's back
                    // press.
                    self.showKeyboard(false)
                    if (self.router != null && self.router.backstackSize > 0) {
                        self.router.popCurrentController()
                    }
                    else {
                        val activity: Activity? = self.activity
                        activity?.onBackPressed()
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }
}
