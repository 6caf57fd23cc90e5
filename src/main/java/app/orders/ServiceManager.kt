/*
 * Loads the saved accounts from preferences once, on construction, and writes the whole list back
 * as one JSON array after each change. Every read and change takes the lock on the services list.
 * Getters hand out copies, so callers never iterate the live list. refresh loads each account's
 * info on an io thread and records which accounts hold an active subscription.
 */
package app.orders

import android.content.Context
import app.account.api.AccountApi
import app.core.events.ServiceSelectedEvent
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.pressreader.android.view.model.UserInfo
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

/**
 * The accounts (services) on this device. They are kept as JSON in the "services" preferences,
 * beside the per-name keys that Service writes itself.
 */
class ServiceManager(context: Context) {
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private val prefs = context.getSharedPreferences("services", 0)

    /** Also the lock for changes to the list. */
    @JvmField val services: MutableList<Service> = ArrayList()

    /**
     * Returns a copy taken under the lock, so later changes to the list do not show in it.
     */
    fun getServices(): List<Service> = synchronized(services) { ArrayList(services) }

    init {
        // When nothing was saved, the default reads as an empty array and the list starts empty.
        // An entry that lacks a required field makes fromJson throw from the constructor.
        val saved = JSONArray(prefs.getString("accounts", "[]"))
        for (i in 0 until saved.length()) {
            services.add(fromJson(saved.getJSONObject(i)))
        }
    }

    /** The service the user picked, else the first registered one, else the first one. */
    val currentService: Service?
        get() = synchronized(services) {
            // With no saved choice the id is -1. For example, a saved id 7 with no service of id 7
            // falls back to the first registered user, then to the first service. An empty list
            // gives null.
            val id = prefs.getLong("current_service", -1)
            services.firstOrNull { it.id == id }
                ?: services.firstOrNull { it.isRegisteredUser }
                ?: services.firstOrNull()
        }

    fun currentService() = currentService

    /** The current service while it is active. */
    val activeService: Service?
        get() = currentService?.takeIf { it.active }

    /**
     * Names are compared with Kotlin's ==, so a null name matches only a service whose name is
     * null, and the first match wins.
     */
    fun findService(name: String?): Service? = synchronized(services) { services.firstOrNull { it.name == name } }

    /**
     * Forwards to findService; the overload below forwards to getById.
     */
    fun getService(name: String?) = findService(name)

    fun getService(id: Long) = getById(id)

    fun getById(id: Long): Service? = synchronized(services) { services.firstOrNull { it.id == id } }

    /**
     * The default is the current service, with the same fallbacks.
     */
    val defaultService: Service? get() = currentService

    /** The active current service, else the last active one. */
    fun getLastActiveService(): Service? = activeService ?: synchronized(services) { services.lastOrNull { it.active } }

    /** The services without a registered user's sign-in. */
    val unauthorizedServices: ArrayList<Service> get() = synchronized(services) { ArrayList(services.filter { !it.isRegisteredUser }) }

    /** The service is on this device. */
    fun isAvailable(service: Service?) = synchronized(services) { services.contains(service) }

    /** Whether a user can sign in to the service of the name: not when a registered user is. */
    fun getAuthState(name: String?) = AuthState(findService(name)?.isRegisteredUser != true)

    /**
     * canSignIn is fixed when getAuthState runs. A name with no service gives true, because the
     * null result is not equal to true, and a registered user gives false.
     */
    class AuthState(private val signIn: Boolean) {
        fun canSignIn() = signIn
    }

    /** Told when the states of the services are loaded. */
    fun interface ResultListener {
        /**
         * refresh passes the copied list of services it loaded as the result.
         */
        fun accept(result: Any?)
    }

    /** The services whose accounts hold an active subscription, as the last refresh found them. */
    class UserState {
        /**
         * Starts as an empty array that refresh swaps whole, so a reader on any thread sees either
         * the old array or the new one, never one half built.
         */
        @JvmField val subscriptions = AtomicReference<Array<Service>>(emptyArray())
    }

    @JvmField val userState = UserState()

    /**
     * Changes made to a Service object in place reach the preferences only when this or another
     * save runs.
     */
    fun onServicesChanged() = save()

    /** Loads the state of each account (its syncState) in the background, then tells the listener. */
    @JvmOverloads
    fun refresh(listener: ResultListener? = null) {
        // Returns at once; the work and the listener call both run on the io thread, not the
        // caller's.
        Schedulers.io().scheduleDirect {
            // Works on a copy, so the lock is not held during the network calls. Services added
            // meanwhile wait for the next refresh.
            val list = synchronized(services) { ArrayList(services) }
            // The returned account infos are dropped; the filter below reads each service's
            // syncState afterwards.
            list.forEach { AccountApi.getAccountInfo(it) }
            // A service with no syncState counts as not subscribed, since null == true is false.
            userState.subscriptions.set(list.filter { it.syncState?.hasActiveSubscription() == true }.toTypedArray())
            listener?.accept(list)
        }
    }

    /** Adds the service, or replaces the one with its id, then makes it the current one. */
    fun select(service: Service) {
        // Removing first and then adding moves the service to the end. For example, [A, B, C]
        // becomes [B, C, A] when A is selected.
        synchronized(services) {
            services.remove(service)
            services.add(service)
        }
        // apply writes the preference asynchronously; the list in memory is already changed by
        // now.
        prefs.edit().putLong("current_service", service.id).apply()
        save()
        // Listeners hear of the selection only after both the list and the current id have been
        // updated.
        RxBus.post(ServiceSelectedEvent(service))
    }

    /**
     * Removing the current service leaves its id in current_service, so currentService uses its
     * fallbacks until another service is selected.
     */
    fun remove(service: Service) {
        synchronized(services) { services.remove(service) }
        save()
    }

    fun save() {
        // Each save rewrites the full list, so the stored array matches the list in memory at that
        // moment.
        val list = JSONArray()
        synchronized(services) { services.forEach { list.put(toJson(it)) } }
        prefs.edit().putString("accounts", list.toString()).apply()
    }

    /**
     * Writes the fields that fromJson reads. A null userInfo is saved as an empty string, and
     * fromJson later builds a UserInfo from it.
     */
    private fun toJson(s: Service) = JSONObject()
        .put("id", s.id).put("name", s.name).put("displayName", s.displayName)
        .put("accountType", s.accountType?.name).put("title", s.title).put("userName", s.userName)
        .put("activationId", s.activationId).put("accessCode", s.accessCode)
        .put("imageUrl", s.imageUrl).put("displayTitle", s.displayTitle).put("coverUrl", s.coverUrl)
        .put("active", s.active).put("enabled", s.enabled).put("lastUpdated", s.lastUpdated)
        .put("userInfo", s.userInfo?.toJson()?.toString() ?: "")

    companion object {
        /** Reads a service as the server and the saved list write it. */
        @JvmStatic
        fun fromJson(o: JSONObject) = Service().apply {
            // id, name and activationId are required: getLong and getString throw when they are
            // missing, while the other fields fall back to defaults.
            id = o.getLong("id")
            name = o.getString("name")
            displayName = o.optString("displayName").ifEmpty { null }
            // A missing type defaults to DeviceAccount; a name that matches no constant makes
            // valueOf throw.
            accountType = Service.AccountType.valueOf(o.optString("accountType", "DeviceAccount"))
            title = o.optString("title").ifEmpty { null }
            userName = o.optString("userName").ifEmpty { null }
            activationId = o.getString("activationId")
            accessCode = o.optString("accessCode").ifEmpty { null }
            imageUrl = o.optString("imageUrl").ifEmpty { null }
            displayTitle = o.optString("displayTitle").ifEmpty { null }
            coverUrl = o.optString("coverUrl").ifEmpty { null }
            // active and enabled default to true when absent, and lastUpdated defaults to 0.
            active = o.optBoolean("active", true)
            enabled = o.optBoolean("enabled", true)
            lastUpdated = o.optLong("lastUpdated")
            userInfo = UserInfo(o.optString("userInfo"))
        }
    }
}
