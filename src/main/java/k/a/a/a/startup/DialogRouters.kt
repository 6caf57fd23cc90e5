/*
 * Router helpers: closeAll pops back to the root, and presentDialog fades the Main activity's
 * current screen to full opacity.
 */
package k.a.a.a.startup

import com.bluelinelabs.conductor.Router

/** Closes every dialog above the dialog router's empty root. */
fun Router.closeAll() {
    popToRoot()
}

/** Brings the screen under the dialogs back into view, fading it in. */
fun Router.presentDialog() {
    (activity as? com.evsanor.pressreader.android.oem.Main)?.currentController?.view?.animate()?.alpha(1f)
}
