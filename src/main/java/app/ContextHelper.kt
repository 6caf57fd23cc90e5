package app

import android.content.Context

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
}
