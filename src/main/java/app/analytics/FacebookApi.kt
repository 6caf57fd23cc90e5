/*
 * Each method sends a fixed event name through the account manager's track, which is the only way
 * events leave this class.
 */
package app.analytics

import com.evsanor.pressreader.android.di.ServiceLocator

/** The purchase events that the ad network's conversion tracking counts, told to the app's trackers. */
class FacebookApi {
    /**
     * The amount is written with Double.toString, so 4.99 becomes "4.99". A null currency becomes
     * an empty string, because every parameter value must be a non-null String.
     */
    fun logPurchase(amount: Double, currency: String?) =
        track("purchase", mapOf("amount" to amount.toString(), "currency" to (currency ?: "")))

    fun logSubscriptionStart() = track("subscription_start")

    fun logSubscriptionRenewal() = track("subscription_renewal")

    fun logProductPurchase() = track("product_purchase")

    private fun track(event: String, params: Map<String, String> = emptyMap()) =
        ServiceLocator.instance.accountManager.track(event, params)
}
