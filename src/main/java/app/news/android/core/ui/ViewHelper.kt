/*
 * On a tablet, resizes a dialog-style controller's view to the size the controller measures for
 * it.
 */
package app.news.android.core.ui

import android.graphics.Point
import app.account.api.AccountApi
import app.payment.DialogResultHost
import com.bluelinelabs.conductor.Controller

/** Lays out screens that are dialogs on a tablet. */
object ViewHelper {
    /** Once laid out, a dialog screen on a tablet takes the size that it measures for itself. */
    @JvmStatic
    fun prepare(controller: Controller) {
        if (!AccountApi.isTablet() || controller !is DialogResultHost) return
        // Runs later on the handler. If the controller has no view by then, nothing changes.
        AccountApi.handler.post {
            val view = controller.view ?: return@post
            val size = Point(view.width, view.height)
            // measureDialog gets the root height and the current size. The point's x and y
            // afterwards become the new width and height.
            controller.measureDialog(view.rootView.height, size)
            view.layoutParams = view.layoutParams.apply {
                width = size.x
                height = size.y
            }
        }
    }
}
