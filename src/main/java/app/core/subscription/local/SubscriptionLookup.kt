/*
 * find and save share one key per account, built from its id, in a preferences file opened with
 * mode 0, which keeps it private to the app.
 */
package app.core.subscription.local

import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator

/**
 * The titles that the user subscribed to on this device, per account: kept in the
 * "local_subscriptions" preferences, one set of cids under each account's id.
 */
object SubscriptionLookup {
    private val prefs get() = ServiceLocator.instance.context.getSharedPreferences("local_subscriptions", 0)

    /**
     * An account with id 42 maps to "service_42". A null service maps to "service_null", a key
     * that every null service shares.
     */
    private fun key(service: Service?) = "service_${service?.id}"

    /** The title's record (its cid) on the account, null when it has none. */
    fun find(cid: String?, service: Service?): String? = cid?.takeIf { prefs.getStringSet(key(service), emptySet())!!.contains(it) }

    /** Records or drops the account's subscription to the title. */
    fun save(cid: String, service: Service?, subscribed: Boolean) {
        // The stored set is copied into a new one because the set that getStringSet returns must
        // not be changed in place. Adding a cid that is already there, or removing one that is
        // absent, changes nothing.
        val cids = HashSet(prefs.getStringSet(key(service), emptySet())!!)
        if (subscribed) cids.add(cid) else cids.remove(cid)
        prefs.edit().putStringSet(key(service), cids).apply()
    }
}
