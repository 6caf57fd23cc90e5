/*
 * An RxJava consumer that answers every ServiceSelectedEvent by having the SplashViewModel check
 * the user's status, without reading the event.
 */
package k.a.a.a.startup

import app.core.events.ServiceSelectedEvent
import io.reactivex.functions.Consumer

/** Another account was chosen (a sign-in): its status decides how the start goes on. */
class ServiceSelectedHandler(private val viewModel: SplashViewModel) : Consumer<ServiceSelectedEvent> {
    override fun accept(event: ServiceSelectedEvent) {
        viewModel.checkUserStatus()
    }
}
