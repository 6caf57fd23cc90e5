/*
 * Parses the status once, in the constructor. Missing keys fall back to JSON defaults, so isActive
 * and autoRenew become false and expiresAt becomes the epoch.
 */
package app.core

import org.json.JSONObject
import java.util.Date

/** A service's subscription as the server reports it. */
class SubscriptionStatus(json: JSONObject) {
    class Period(val start: Long, val end: Long)

    val isActive: Boolean = json.optBoolean("active")
    val autoRenew: Boolean = json.optBoolean("autoRenew")
    val expiresAt = Date(json.optLong("expiresAt"))
    /**
     * A missing periods array gives an empty list, but an element without start or end makes
     * getLong throw JSONException out of the constructor.
     */
    val periods: List<Period> = json.optJSONArray("periods")?.let { a ->
        (0 until a.length()).map { a.getJSONObject(it).run { Period(getLong("start"), getLong("end")) } }
    } ?: emptyList()

    fun hasPeriods() = periods.isNotEmpty()

    /** Milliseconds from now until the date, never below zero. */
    fun getRemainingTime(date: Date): Long = maxOf(0L, date.time - System.currentTimeMillis())
}
