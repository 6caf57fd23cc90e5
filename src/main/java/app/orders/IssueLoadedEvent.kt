/*
 * Extends the account info with subscription details and fills every field from the server's JSON
 * reply.
 */
package app.orders

import org.json.JSONObject
import java.util.Date

/** An account's state as the last issue load reported it; posted on the bus when it is loaded. */
open class IssueLoadedEvent() : AccountInfo() {
    /** The subscription's name, and how it is paid when not through this app (null: through it). */
    @JvmField var name: String? = null
    @JvmField var externalPayment: String? = null
    /** It has no end, and it is paid in credits. */
    @JvmField var unlimited = false
    @JvmField var creditBased = false

    /** Reads the server's account/info reply. */
    constructor(json: JSONObject) : this() {
        // optString gives an empty string for a missing key. label keeps that empty string, while
        // the fields passed through ifEmpty turn it into null.
        label = json.optString("label")
        balance = json.optDouble("balance", 0.0)
        credits = json.optInt("credits")
        trial = json.optBoolean("trial")
        message = json.optString("message").ifEmpty { null }
        active = json.optBoolean("active")
        // A missing, zero or negative expiresAt leaves the date null. A value of 1000 gives one
        // second after the epoch, since Date takes milliseconds.
        expirationDate = json.optLong("expiresAt").takeIf { it > 0 }?.let { Date(it) }
        name = json.optString("name").ifEmpty { null }
        externalPayment = json.optString("externalPayment").ifEmpty { null }
        unlimited = json.optBoolean("unlimited")
        creditBased = json.optBoolean("creditBased")
    }
}
