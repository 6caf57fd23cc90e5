/*
 * Each implementation gets an event name with its string parameters; AppTracker, for example,
 * writes them to the log.
 */
package app.analytics

/** Receives the app's analytics events. */
interface Tracker {
    fun track(event: String, params: Map<String, String>)
}
