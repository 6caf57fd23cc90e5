/*
 * Adds to UserSettings a SharedPreferences file that holds the font offset, the speech engine and
 * the onboarding flags set by the subscription flow. Login state is not stored here: isLoggedIn
 * and isAuthorized ask for the service manager's active service each time. subscription is only
 * held in memory and starts from an empty JSON object. Writes use apply, so a read right after a
 * write already sees the new value, while the disk write happens later.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import app.core.SubscriptionStatus
import app.radio.events.OnPreferenceUpdatedNotification
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.pressreader.android.core.settings.UserSettings
import com.evsanor.pressreader.android.di.ServiceLocator
import org.json.JSONObject

/** The user's own settings and start-flow flags. */
open class PreferenceStore(context: Context) : UserSettings(context) {
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("user_settings", 0)

    /** The active account's subscription as last loaded; inactive until then. */
    @JvmField var subscription = SubscriptionStatus(JSONObject())

    /** The sp that the reader added to the article text's size. */
    val fontSizeOffset: Int get() = prefs.getInt("font_size_offset", 0)

    /** An account, registered or of the device, is in use. */
    val isLoggedIn: Boolean
        get() = ServiceLocator.instance.serviceManager.activeService != null

    /** The account in use is a registered user's. */
    val isAuthorized: Boolean
        get() = ServiceLocator.instance.serviceManager.activeService?.isRegisteredUser ?: false

    /** The subscription flow ended with a subscription: no onboarding is owed. */
    fun handleFlowCompleted() {
        // Both onboarding flags are cleared in one edit, so they are committed together.
        prefs.edit().putBoolean("need_show_onboarding", false).putBoolean("need_show_onboarding_intro", false).apply()
    }

    /** The subscription flow was left: the onboarding is owed again. */
    fun handleFlowCancelled() {
        // Only the main onboarding flag is set again; the intro flag keeps its current value.
        prefs.edit().putBoolean("need_show_onboarding", true).apply()
    }

    /** Forgets what the subscription flow recorded (skip and result). */
    fun resetFlowFlags() {
        // The keys are removed rather than set to false, so later reads get whatever default the
        // reader passes.
        prefs.edit().remove("flow_skipped").remove("flow_result").apply()
    }

    /** The speech engine's package that the radio reads with; null: the device's default. A change is announced. */
    var ttsEngine: String?
        get() = prefs.getString("tts_engine", null)
        set(value) {
            // Passing null to putString removes the key, so the getter's null default comes back
            // and the device engine is used.
            prefs.edit().putString("tts_engine", value).apply()
            // The notification is posted after the write, so a listener that reads ttsEngine on
            // the event already gets the new value.
            RxBus.post(OnPreferenceUpdatedNotification("tts_engine"))
        }
}
