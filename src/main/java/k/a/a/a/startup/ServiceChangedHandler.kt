/*
 * An RxJava consumer that answers every ServiceChangedEvent by having the SplashViewModel refresh
 * the subscription, without reading the event.
 */
package k.a.a.a.startup

import app.services.ServiceChangedEvent
import io.reactivex.functions.Consumer

/** The account's data changed: its subscription is loaded again. */
class ServiceChangedHandler(private val viewModel: SplashViewModel) : Consumer<ServiceChangedEvent> {
    override fun accept(event: ServiceChangedEvent) {
        viewModel.refreshSubscription()
    }
}
