/*
 * Gives a screen the current account and streams about it. The account is read from the service
 * manager on every access, not stored. The two event streams come from the app's RxBus.
 * userInfoObservable builds a new deferred request on each access, so the account is chosen when a
 * subscriber arrives. The request runs on the io scheduler and emits at most one profile.
 */
package app.services

import app.account.api.AccountApi
import app.core.events.ServiceSelectedEvent
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.pressreader.android.view.model.UserInfo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** The current account for a screen, with the events that change what it shows of it. */
class ServiceHolder {
    /** The service manager's current service. */
    val service: Service? get() = ServiceLocator.instance.serviceManager.currentService

    /** Another account became the current one. */
    val serviceObservable: Observable<ServiceSelectedEvent> = RxBus.listen(ServiceSelectedEvent::class.java)

    /** The data of an account changed. */
    val changeObservable: Observable<ServiceChangedEvent> = RxBus.listen(ServiceChangedEvent::class.java)

    /** The registered user's profile, loaded from the news server on subscription; nothing when it can't be had. */
    val userInfoObservable: Observable<UserInfo>
        get() = Observable.defer {
            // A device account, or no current account, ends the stream at once without any network
            // call.
            val service = service?.takeIf { it.isRegisteredUser } ?: return@defer Observable.empty<UserInfo>()
            // A failed load ends the stream empty instead of with an error. A null result from
            // loadUserInfo also ends it empty, because fromCallable turns null into an error.
            Observable.fromCallable { AccountApi.loadUserInfo(service) }.onErrorResumeNext(Observable.empty())
        }.subscribeOn(Schedulers.io())
}
