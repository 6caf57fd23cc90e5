/*
 * Logs an app_start event with the account count as a string, for example "2" for two accounts. It
 * then queues cache cleanup on the background queue, so the start does not wait for it.
 */
package app.bootstrap

import app.orders.CacheCleanupTask
import app.orders.ThreadUtils
import com.evsanor.pressreader.android.di.ServiceLocator

/** The last step of the app's start, once the trackers are registered. */
object AppInitializer {
    fun initialize() {
        val locator = ServiceLocator.instance
        locator.accountManager.track("app_start", mapOf("services" to locator.serviceManager.services.size.toString()))
        ThreadUtils.backgroundQueue.execute(CacheCleanupTask("CacheCleanupTask"))
    }
}
