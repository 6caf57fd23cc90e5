/*
 * Returns a lazy Single that, on subscription, records the result in the shared SubscriptionFlow
 * if one is set, and then emits the result.
 */
package app.purchase.flow

import io.reactivex.Single

/** Emits a subscription result into the flow: subscribing records it. */
class SubscriptionAction {
    fun createResult(result: SubscriptionResult): Single<SubscriptionResult> =
        Single.fromCallable {
            SubscriptionFlow.instance?.recordResult(result)
            result
        }
}
