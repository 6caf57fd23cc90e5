/*
 * Runs the process-wide setup in its constructor. The service locator is started first, then the
 * account API is configured. The subscription flow is then built from the locator's userSettings.
 */
package app.startup

import android.app.Application
import app.account.api.AccountApi
import app.purchase.flow.SubscriptionFlow
import com.evsanor.pressreader.android.di.ServiceLocator

/** Wires the process: the service locator's context, the display values and the subscription flow. */
class AppStartup(app: Application) {
    init {
        ServiceLocator.instance.start(app)
        AccountApi.applyConfiguration(app)
        SubscriptionFlow.instance = SubscriptionFlow(ServiceLocator.instance.userSettings)
    }

    companion object {
        /**
         * The constructor never sets this; it is null until other code assigns it.
         */
        var instance: AppStartup? = null
    }
}
