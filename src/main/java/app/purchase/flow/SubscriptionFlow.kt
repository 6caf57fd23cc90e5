/*
 * Tracks the start-up subscription step in the user's preferences: a skipped flag and the last
 * result's name. check loads the account's subscription status off the main thread and hands the
 * caller a SubscriptionResult on the main thread, ranking an active subscription above a recorded
 * skip. The static instance is how other code, such as SubscriptionAction, reaches the flow in
 * use.
 */
package app.purchase.flow

import app.account.api.AccountApi
import app.settings.PreferenceStore
import com.evsanor.pressreader.android.core.Service
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * The subscription step of the start: whether the user subscribed, skipped or left it. The skip
 * and the last result are kept in the user's preferences.
 */
class SubscriptionFlow(private val store: PreferenceStore) {
    /** Holds the result actions that are under way. */
    val eventSubject = CompositeDisposable()

    /** Whether the sign-up screen is due. */
    val resultSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    val isSkipped: Boolean get() = store.prefs.getBoolean("flow_skipped", false)

    fun markSkipped(skipped: Boolean) {
        store.prefs.edit().putBoolean("flow_skipped", skipped).apply()
    }

    fun recordResult(result: SubscriptionResult) {
        // Stores the constant's name, so renaming a SubscriptionResult constant changes the value
        // written here.
        store.prefs.edit().putString("flow_result", result.name).apply()
    }

    /**
     * Loads the service's subscription status: active is COMPLETED, skipped is
     * CANCELLED_OR_ABORTED, else NOT_COMPLETED; a failed load is UNKNOWN.
     */
    fun check(service: Service?, disposables: CompositeDisposable, completion: (SubscriptionResult) -> Unit) {
        // The load is added to the caller's disposables, so disposing them drops a status load
        // still under way and the completion is never called.
        disposables.add(Single.fromCallable { AccountApi.getSubscriptionStatus(service) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status ->
                completion(when {
                    status.isActive -> SubscriptionResult.COMPLETED
                    // Read when the status arrives, so a skip marked while the load runs still
                    // counts.
                    isSkipped -> SubscriptionResult.CANCELLED_OR_ABORTED
                    else -> SubscriptionResult.NOT_COMPLETED
                })
            }, { completion(SubscriptionResult.UNKNOWN) }))
    }

    companion object {
        var instance: SubscriptionFlow? = null
    }
}
