/*
 * Signs accounts in and out through the shared network client and keeps ServiceManager's current
 * account in step. It then posts events on RxBus and hands named events to every tracker. Sign-in
 * selects the new account before it posts SignInEvent, so listeners already see that account as
 * current. Sign-out removes the account first and then selects whatever ServiceManager names as
 * current. The activity is held weakly and is set by attach, so activity is null before attach or
 * after the activity has been collected.
 */
package app.orders.accounts

import android.app.Activity
import app.analytics.Tracker
import app.core.events.ServiceSelectedEvent
import app.orders.ServiceManager
import app.reader.shared.core.data.events.SignInEvent
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Signs accounts in and out of the service manager and tells the trackers what happened.
 */
class AccountManager(val serviceManager: ServiceManager) {
    /**
     * Callers fill this list; track sends each event to the trackers in list order, and to none
     * when the list is empty.
     */
    val trackers: MutableList<Tracker> = ArrayList()

    /**
     * Weak, so holding the manager doesn't keep a finished activity in memory.
     */
    private var activityRef: WeakReference<Activity>? = null

    /** The activity that sign-in flows show their screens over. */
    val activity: Activity? get() = activityRef?.get()

    /** The account in use. */
    val account: Service? get() = serviceManager.currentService

    fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /** A sign-in screen opens. */
    fun prepare() = track("sign_in_open")

    /**
     * Signs the user in on the news server, or on the server at serverUrl, and makes the new
     * account the current one. A refused or failed sign-in throws.
     */
    fun signIn(userName: String, password: String, serverUrl: String?): Service {
        val body = JSONObject().put("userName", userName).put("password", password).toString()
        // A server URL with or without a trailing slash gives the same path, because trimEnd drops
        // the slashes before "/auth/signin" is added.
        val path = if (serverUrl.isNullOrEmpty()) "auth/signin" else serverUrl.trimEnd('/') + "/auth/signin"
        // If the post or the JSON parse throws, this happens before select, so the current account
        // stays as it was.
        val service = ServiceManager.fromJson(JSONObject(ServiceLocator.instance.networkClient.post(path, null, body, "application/json")))
        serviceManager.select(service)
        RxBus.post(SignInEvent())
        track("sign_in", mapOf("service" to service.name))
        return service
    }

    /** Asks the server to send a password reset for the user name; returns the e-mail address it went to. */
    fun recoverPassword(userName: String): String {
        val body = JSONObject().put("userName", userName).toString()
        // getString throws when the reply has no email field.
        return JSONObject(ServiceLocator.instance.networkClient.post("auth/recovery", null, body, "application/json")).getString("email")
    }

    /**
     * Signs the account out: on the news server (a refusal throws, and the account stays), unless only the device's
     * copy goes (localOnly); then it leaves the device and the account that is now current is selected.
     */
    fun signOut(service: Service, localOnly: Boolean) {
        if (!localOnly) ServiceLocator.instance.networkClient.post("auth/signout", service, "", "text/plain")
        serviceManager.remove(service)
        track("sign_out", mapOf("service" to service.name))
        // Selects the account that ServiceManager names as current after the removal; when none is
        // left, nothing is selected.
        serviceManager.currentService?.let { serviceManager.select(it) }
    }

    /** No account is left: the app goes back to its guest state, and screens hear of it. */
    fun restoreDefaultService() = RxBus.post(ServiceSelectedEvent(serviceManager.currentService))

    fun track(event: String, params: Map<String, String> = emptyMap()) {
        trackers.forEach { it.track(event, params) }
    }
}
