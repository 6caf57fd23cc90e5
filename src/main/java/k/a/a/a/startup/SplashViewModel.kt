/*
 * Drives the startup splash. It holds a start state (Loading, Authorization or Closed) and
 * navigation events as LiveData for the view to observe. initialize runs once: it checks the
 * subscription through SubscriptionFlow and, for a known result, feeds a sign-up flag and an
 * optional result back into the flow. It then chooses between the Authorization state, a
 * navigation or onboarding event, or closing. Each close writes "is_splash_passed" to the user
 * preferences, which initialize reads on later runs to skip the authorization step. Bus listeners
 * and background loads share one CompositeDisposable, which is disposed when the view model is
 * cleared.
 */
package k.a.a.a.startup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.SubscriptionStatus
import app.core.events.ServiceSelectedEvent
import app.settings.AppSettings
import app.settings.PreferenceStore
import com.evsanor.pressreader.android.di.ServiceLocator
import app.account.api.AccountApi
import app.purchase.flow.SubscriptionAction
import app.purchase.flow.SubscriptionFlow
import app.purchase.flow.SubscriptionResult
import app.services.ServiceChangedEvent
import com.evsanor.pressreader.android.events.RxBus
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.Callable

class SplashViewModel : ViewModel(), StartView {
    /**
     * Fetches the active service's subscription status synchronously. refreshSubscription2 wraps
     * the shared instance in a Single and runs it on the io scheduler.
     */
    class SubscriptionStatusLoader : Callable<SubscriptionStatus> {
        override fun call(): SubscriptionStatus {
            return with(ServiceLocator.instance.serviceManager) {
                AccountApi.getSubscriptionStatus(activeService)
            }
        }

        companion object {
            val instance = SubscriptionStatusLoader()
        }
    }

    /**
     * Guards initialize, so its subscription check and routing run only once per view model,
     * however often the view calls it.
     */
    private var started: Boolean = false
    val appSettings: AppSettings
        get() = ServiceLocator.instance.appSettings

    val userSettings: PreferenceStore
        get() = ServiceLocator.instance.userSettings

    override fun onCleared() {
        disposables.dispose()
    }

    /**
     * Declared above the init block, so it is already set when init adds the bus subscriptions.
     * Kotlin runs property initializers and init blocks in textual order. It is also handed to
     * SubscriptionFlow.check.
     */
    private val disposables = CompositeDisposable()
    private val state = MutableLiveData<StartView.StartState>()
    private val events = MutableLiveData<StartView.StartEvent>()

    init {
        // Every splash begins in Loading until initialize, checkUserStatus or a close moves it on.
        state.value = StartView.StartState.Loading

        // Both bus handlers get their events on the main thread, which is needed wherever they end
        // up setting LiveData values directly.
        disposables.add(
            RxBus.listen(ServiceSelectedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ServiceSelectedHandler(this))
        )

        disposables.add(
            RxBus.listen(ServiceChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ServiceChangedHandler(this))
        )

    }

    private fun closeSplash() {
        markSplashPassed()
        // The preference is written on every call, but Closed is set only once. This keeps
        // MainStateObserver from repeating its navigation, dialog and intent handling.
        if (state.value != StartView.StartState.Closed) {
            state.value = StartView.StartState.Closed
        }
    }

    /**
     * Sign-up counts as enabled exactly when the OEM build requires authorization.
     */
    private fun isSignUpEnabled(): Boolean {
        val oemBuildParams = appSettings.oemBuildParams
        return oemBuildParams.mandatoryAuthorization
    }

    override fun getState(): LiveData<StartView.StartState> {
        return state
    }

    override fun showLoginScreen() {
        events.value = StartView.StartEvent.LoginEvent()
    }

    override fun showNoAccess() {
        events.value = StartView.StartEvent.NoAccessEvent()
    }

    override fun showHome() {
        events.value = StartView.StartEvent.NavigateEvent("DESTINATION_SCREEN_HOME")
    }

    private fun isServiceActive(): Boolean {
        // No active service, or one whose user is not registered, counts as inactive.
        return (ServiceLocator.instance.serviceManager.activeService)?.isRegisteredUser ?: false
    }

    override fun onSplashSkipped(isSkipped: Boolean) {
        if (isSkipped) {
            SubscriptionFlow.instance!!.markSkipped(true)
        }

        closeSplash()
    }

    override fun refreshSubscription() {
        refreshSubscription2()
    }

    override fun onStart() {
        refreshSubscription2()
    }

    override fun initialize() {
        if (started) return
        started = true

        // checkSubscription reports UNKNOWN without asking the flow when the user is not logged
        // in, so the flow-feedback block below is skipped for such users.
        this.checkSubscription { subscriptionResult ->
            if (subscriptionResult != SubscriptionResult.UNKNOWN) {
                val flow = SubscriptionFlow.instance!!
                // Builds a pair of (showSignUp, a Single to subscribe or null). For example,
                // NOT_COMPLETED for a user who is logged in but not authorized, with both
                // onboarding flags false, gives a CANCELLED_OR_ABORTED result and true. If either
                // flag is true, the pair stays (false, null).
                val (showSignup, action) = run {
                    val userSettings = ServiceLocator.instance.userSettings
                    var emitResult: Single<*>? = null
                    var showSignUp = false

                    when (subscriptionResult) {
                        SubscriptionResult.COMPLETED -> {
                            ServiceLocator.instance.userSettings.handleFlowCompleted()
                        }
                        SubscriptionResult.CANCELLED_OR_ABORTED -> {
                            ServiceLocator.instance.userSettings.apply {
                                handleFlowCancelled()
                                resetFlowFlags()
                            }
                            // After a cancellation, an authorized user still gets a COMPLETED
                            // result emitted, while an unauthorized one is flagged for sign-up.
                            if (userSettings.isAuthorized) {
                                emitResult = SubscriptionAction().createResult(
                                    SubscriptionResult.COMPLETED
                                )
                            } else {
                                showSignUp = true
                            }
                        }

                        SubscriptionResult.NOT_COMPLETED -> {
                            if (userSettings.isAuthorized) {
                                emitResult = SubscriptionAction().createResult(
                                    SubscriptionResult.COMPLETED
                                )
                            } else
                                if (userSettings.isLoggedIn) {

                                    if (!userSettings.prefs.getBoolean("need_show_onboarding", false)
                                        && !userSettings.prefs.getBoolean("need_show_onboarding_intro", false)
                                    ) {
                                        emitResult = SubscriptionAction().createResult(
                                            SubscriptionResult.CANCELLED_OR_ABORTED
                                        )
                                        showSignUp = true
                                    }
                                }
                        }
                        else -> {

                        }
                    }
                    showSignUp to emitResult
                }
                // The Single is subscribed at once and its disposable is added to the flow's
                // eventSubject. resultSubject receives the sign-up flag for every known result,
                // even when it is false.
                if (action != null) {
                    flow.eventSubject.add(action.subscribe())
                }
                flow.resultSubject.onNext(showSignup)
            }
            val userSettings = this.userSettings
            val appSettings = this.appSettings

            // A registered user on the active service counts as having passed the splash, which
            // the condition below then reads.
            if (isServiceActive()) {
                markSplashPassed()
            }

            val showSplashLogin = appSettings.oemBuildParams.showSplashLogin
            // The splash is bypassed when it was passed before or the build has no splash login,
            // but only if canSkipSplash is false. On a first run with splash login on, the
            // preference is false, so the state becomes Authorization. Once the splash is
            // bypassed, a logged-in user who is not authorized on a build without splash login
            // goes home. A logged-in user with the onboarding intro pending gets onboarding.
            // Anyone else closes the splash.
            if ((userSettings.prefs.getBoolean("is_splash_passed", false) || !showSplashLogin) && !canSkipSplash()) {
                when {
                    userSettings.isLoggedIn && !showSplashLogin && !userSettings.isAuthorized ->
                        events.value = StartView.StartEvent.NavigateEvent("DESTINATION_SCREEN_HOME")
                    userSettings.isLoggedIn && userSettings.prefs.getBoolean("need_show_onboarding_intro", false) ->
                        events.value = StartView.StartEvent.OnboardingEvent()

                    else -> {
                        closeSplash()
                    }

                }
            } else {
                state.value = StartView.StartState.Authorization
            }
        }
    }

    /**
     * True only when the active service is missing or unregistered, the build shows splash login
     * and authorization is mandatory. In that case initialize stays on Authorization.
     */
    private fun canSkipSplash(): Boolean {
        val oemBuildParams = appSettings.oemBuildParams
        return !isServiceActive() && oemBuildParams.showSplashLogin && isSignUpEnabled()
    }

    override fun onDismiss() {
        closeSplash()
    }

    override fun getEvents(): LiveData<StartView.StartEvent> {
        return events
    }

    override fun onAuthorizationResult(isSkipped: Boolean, destination: String) {
        SubscriptionFlow.instance!!.markSkipped(isSkipped)
        // The sign-up destination emits a SignUpEvent whose fromExit flag is the negation of
        // isSignUpEnabled. Any other destination closes the splash.
        if (destination == "DESTINATION_SCREEN_SIGN_UP") {
            events.value =
                StartView.StartEvent.SignUpEvent(!isSignUpEnabled())
        } else {
            closeSplash()
        }
    }

    override fun proceedToNext() {
        // Builds with mandatory authorization and no registered service go to sign-up. Here
        // fromExit is always false, since isSignUpEnabled is true in this branch.
        if (isSignUpEnabled() && !isServiceActive()) {
            events.value = StartView.StartEvent.SignUpEvent(!isSignUpEnabled())
        } else {
            val userSettings = this.userSettings
            // A logged-in user with onboarding pending is sent home instead of the splash simply
            // closing.
            if (userSettings.isLoggedIn && userSettings.prefs.getBoolean("need_show_onboarding", false)) {
                events.value = StartView.StartEvent.NavigateEvent("DESTINATION_SCREEN_HOME")
            } else {
                closeSplash()
            }
        }
    }

    override fun checkUserStatus() {
        val userSettings = this.userSettings
        // Logged-in users see Loading, unless the splash is already closed, while the subscription
        // is checked. COMPLETED or CANCELLED_OR_ABORTED closes the splash; any other result opens
        // onboarding. Logged-out users close at once.
        if (userSettings.isLoggedIn) {
            if (state.value != StartView.StartState.Closed) {
                state.value = StartView.StartState.Loading
            }
            checkSubscription { result ->
                SubscriptionFlow.instance!!.recordResult(result)
                if (result == SubscriptionResult.COMPLETED || result == SubscriptionResult.CANCELLED_OR_ABORTED) {
                    closeSplash()
                } else {
                    events.value = StartView.StartEvent.OnboardingEvent()
                }
            }
        } else {
            closeSplash()
        }
    }

    /**
     * Only logged-in users reach SubscriptionFlow.check with the active service. Others get
     * UNKNOWN synchronously on the calling thread.
     */
    private fun checkSubscription(completion: (SubscriptionResult) -> Unit) {
        with(userSettings) {
            if (isLoggedIn) {
                val service = ServiceLocator.instance.serviceManager.activeService
                SubscriptionFlow.instance!!.check(service, disposables, completion)
            } else {
                completion(SubscriptionResult.UNKNOWN)
            }
        }
    }

    private fun markSplashPassed() {
        userSettings.prefs.edit().putBoolean("is_splash_passed", true).apply()
    }

    private fun refreshSubscription2() {
        // The status loads off the main thread and the result is handled on the main thread, where
        // setting events.value is allowed.
        disposables.add(Single.fromCallable(SubscriptionStatusLoader.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BiConsumer<SubscriptionStatus?, Throwable?> { issueAccess, t ->
                // A failed load (t set, no status) reports nothing.
                if (issueAccess == null) return@BiConsumer
                // Remaining time is measured to the end of the last entry in periods when periods
                // exist, otherwise to expiresAt.
                val expiration = if (issueAccess.hasPeriods()) {
                    val latest = issueAccess.periods.last()
                    issueAccess.getRemainingTime(Date(latest.end))
                } else {
                    issueAccess.getRemainingTime(issueAccess.expiresAt)
                }
                // The overlay flag is true when there are no periods or auto-renew is off. For
                // example, periods present with autoRenew true gives false.
                events.value = StartView.StartEvent.SubscriptionEvent(
                    issueAccess.isActive,
                    expiration,
                    !issueAccess.hasPeriods() || !issueAccess.autoRenew
                )
            }))
    }
}
