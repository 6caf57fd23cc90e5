/*
 * Allows offline reading only when both the service and the app's mode permit it.
 */
package app.orders.accounts

import app.settings.AppSettings
import com.evsanor.pressreader.android.core.Service

/** Reading without a connection: the offline build lets an offline service go offline. */
class OfflineManager(private val settings: AppSettings) {
    fun isOfflineAvailable(service: Service) = service.offline && settings.appMode.isOfflineMode
}
