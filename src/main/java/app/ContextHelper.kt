package app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.evsanor.pressreader.android.oem.Main

/**
 * The app's navigator: which main section is current and how screens are reached.
 */
class ContextHelper(@JvmField val context: Context) {
    /** The main sections, each a tab of the navigation bar. */
    enum class Section {
        LIBRARY,
        MORE
    }

    var currentSection = Section.LIBRARY

    /** A bar is shown when there is more than one section to switch between. */
    fun hasNavigationBar() = Section.values().size > 1

    /** Opens the main screen over the ones above it. */
    fun createMainIntent() = Intent(context, Main::class.java)

    companion object {
        /** The activity the context belongs to, unwrapping context wrappers; null if none. */
        @JvmStatic
        fun findActivity(context: Context?): Activity? {
            var c = context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }
    }
}
