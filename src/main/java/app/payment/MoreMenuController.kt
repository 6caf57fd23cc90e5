/*
 * Its view is an empty FrameLayout on the container's context, so the screen draws nothing and
 * whatever lies beneath it stays visible.
 */
package app.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller

/** The root of the More tab's screens on a phone: it shows nothing, so the menu under it shows. */
class MoreMenuController : Controller() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        FrameLayout(container.context)
}
