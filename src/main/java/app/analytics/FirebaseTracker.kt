/*
 * Sends each event to Firebase Analytics, copying every parameter into the event's Bundle as a
 * string.
 */
package app.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTracker(private val analytics: FirebaseAnalytics) : Tracker {
    override fun track(event: String, params: Map<String, String>) {
        analytics.logEvent(event, Bundle().apply { params.forEach { (k, v) -> putString(k, v) } })
    }
}
