/*
 * Holds an account's status as plain mutable fields; AccountInfo adds a label and a balance.
 */
package app.orders

import java.util.Date

/** What the server says of an account: its subscription, its trial credits and a message for the user. */
open class AccountStatus {
    @JvmField var credits = 0
    @JvmField var trial = false
    @JvmField var message: String? = null
    @JvmField var active = false
    /** The end of the last subscription period; null when there never was one. */
    @JvmField var expirationDate: Date? = null

    fun hasActiveSubscription() = active

    /** There was a subscription and it has ended. */
    fun isExpired() = !active && expirationDate?.before(Date()) == true
}

/** An account's status with the name to show for it and its balance. */
open class AccountInfo : AccountStatus() {
    @JvmField var label: String? = null
    @JvmField var balance = 0.0
}
