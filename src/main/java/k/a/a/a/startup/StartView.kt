/*
 * Defines the contract between the splash UI and its view model. The state and events are exposed
 * as LiveData, and the other calls report user actions or lifecycle steps that move the state
 * between Loading, Authorization and Closed.
 */
package k.a.a.a.startup

import androidx.lifecycle.LiveData

interface StartView {
    enum class StartState {
        Loading,
        Authorization,
        Closed,
    }

    fun getState(): LiveData<StartState>

    fun onDismiss()
    fun onStart()
    fun getEvents(): LiveData<StartEvent>
    fun onAuthorizationResult(isSkipped: Boolean, destination: String)

    fun showLoginScreen()
    fun showNoAccess()
    fun showHome()

    fun refreshSubscription()

    fun checkUserStatus()

    fun proceedToNext()

    fun onSplashSkipped(isSkipped: Boolean)

    fun initialize()

    sealed class StartEvent {
        var pending: Boolean = false

        class NavigateEvent(val destination: String) : StartEvent()
        class NoAccessEvent : StartEvent()
        class IdleEvent : StartEvent()
        class OnboardingEvent : StartEvent()
        // The view model sets fromExit to the negation of isSignUpEnabled.
        class SignUpEvent(val fromExit: Boolean) : StartEvent()
        class LoginEvent : StartEvent()
        // remaining comes from the status's getRemainingTime, measured to the last period's end or
        // the expiry.
        class SubscriptionEvent(val active: Boolean, val remaining: Long, val showOverlay: Boolean) : StartEvent()
    }
}
