/*
 * Outcomes of the subscription step; their names are what SubscriptionFlow.recordResult stores in
 * preferences.
 */
package app.purchase.flow

enum class SubscriptionResult {
    UNKNOWN,
    COMPLETED,
    CANCELLED_OR_ABORTED,
    NOT_COMPLETED
}
