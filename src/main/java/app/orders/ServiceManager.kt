package app.orders

import android.content.Context
import app.core.events.ServiceSelectedEvent
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.pressreader.android.view.model.UserInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * The accounts (services) on this device. They are kept as JSON in the "services" preferences,
 * beside the per-name keys that Service writes itself.
 */
class ServiceManager(context: Context) {
    private val prefs = context.getSharedPreferences("services", 0)

    /** Also the lock for changes to the list. */
    val services: MutableList<Service> = ArrayList()

    init {
        val saved = JSONArray(prefs.getString("accounts", "[]"))
        for (i in 0 until saved.length()) {
            services.add(fromJson(saved.getJSONObject(i)))
        }
    }

    /** The service the user picked, else the first registered one, else the first one. */
    val currentService: Service?
        get() = synchronized(services) {
            val id = prefs.getLong("current_service", -1)
            services.firstOrNull { it.id == id }
                ?: services.firstOrNull { it.isRegisteredUser }
                ?: services.firstOrNull()
        }

    /** The current service while it is active. */
    val activeService: Service?
        get() = currentService?.takeIf { it.active }

    /** The service that sign-in goes on from: the current one while it is active. */
    fun getLastActiveService(): Service? = activeService

    fun findService(name: String?): Service? = synchronized(services) { services.firstOrNull { it.name == name } }

    /** Adds the service, or replaces the one with its id, then makes it the current one. */
    fun select(service: Service) {
        synchronized(services) {
            services.remove(service)
            services.add(service)
        }
        prefs.edit().putLong("current_service", service.id).apply()
        save()
        RxBus.post(ServiceSelectedEvent(service))
    }

    fun remove(service: Service) {
        synchronized(services) { services.remove(service) }
        save()
    }

    fun save() {
        val list = JSONArray()
        synchronized(services) { services.forEach { list.put(toJson(it)) } }
        prefs.edit().putString("accounts", list.toString()).apply()
    }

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
            id = o.getLong("id")
            name = o.getString("name")
            displayName = o.optString("displayName").ifEmpty { null }
            accountType = Service.AccountType.valueOf(o.optString("accountType", "DeviceAccount"))
            title = o.optString("title").ifEmpty { null }
            userName = o.optString("userName").ifEmpty { null }
            activationId = o.getString("activationId")
            accessCode = o.optString("accessCode").ifEmpty { null }
            imageUrl = o.optString("imageUrl").ifEmpty { null }
            displayTitle = o.optString("displayTitle").ifEmpty { null }
            coverUrl = o.optString("coverUrl").ifEmpty { null }
            active = o.optBoolean("active", true)
            enabled = o.optBoolean("enabled", true)
            lastUpdated = o.optLong("lastUpdated")
            userInfo = UserInfo(o.optString("userInfo"))
        }
    }
}
