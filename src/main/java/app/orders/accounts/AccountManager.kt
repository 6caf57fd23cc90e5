package app.orders.accounts

import android.app.Activity
import app.analytics.Tracker
import app.orders.ServiceManager
import java.lang.ref.WeakReference

/**
 * Signs accounts in and out of the service manager and tells the trackers what happened.
 */
class AccountManager(val serviceManager: ServiceManager) {
    val trackers: MutableList<Tracker> = ArrayList()

    private var activityRef: WeakReference<Activity>? = null

    /** The activity that sign-in flows show their screens over. */
    val activity: Activity? get() = activityRef?.get()

    fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun track(event: String, params: Map<String, String> = emptyMap()) {
        trackers.forEach { it.track(event, params) }
    }
}
