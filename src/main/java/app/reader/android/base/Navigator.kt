/*
 * Names the screens the navigator knows; only MY_LIBRARY is defined.
 */
package app.reader.android.base

/** What the navigator (app.ContextHelper) knows of the screens. */
object Navigator {
    /** A screen that marks its place in the navigation when it shows. */
    enum class Screen {
        MY_LIBRARY
    }
}
