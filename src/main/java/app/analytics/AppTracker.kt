/*
 * Each event becomes one info line under the AppTracker tag, holding the app name, package name,
 * event name, parameters, current account and hotzone state.
 */
package app.analytics

import android.content.Context
import android.util.Log
import app.orders.ServiceManager
import app.reader.android.core.content.hotzone.HotzoneController
import app.settings.AppSettings

/** Writes each event to the app's log with the app, service and hotzone it happened in. */
class AppTracker(
    private val context: Context,
    private val settings: AppSettings,
    private val hotzoneController: HotzoneController,
    private val serviceManager: ServiceManager
) : Tracker {
    override fun track(event: String, params: Map<String, String>) {
        // With no current account the service shows as "-", and with no hotzone status yet the
        // hotzone shows as false.
        val service = serviceManager.currentService?.name ?: "-"
        val hotzone = hotzoneController.lastStatus?.isActive() ?: false
        Log.i("AppTracker", "${settings.appName} ${context.packageName} $event $params service=$service hotzone=$hotzone")
    }
}
