/*
 * Shows the settings layout with a toolbar whose navigation pops the screen. Each attach makes the
 * toolbar visible or gone according to the "hideToolbar" argument.
 */
package app.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.evsanor.theheraldeedition.android.R

/** The settings screen; its toolbar hides when the "hideToolbar" argument says so (a host shows its own header). */
class SettingsController : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.settings_controller, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { router.popController(this) }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Runs on every attach, not only at creation, so the toolbar is set each time the view
        // comes back.
        updateToolbar()
    }

    /**
     * Public, so a caller can apply it again. It does nothing without a view, and a missing
     * argument reads false, so the toolbar shows by default.
     */
    fun updateToolbar() {
        view?.findViewById<View>(R.id.toolbar)?.visibility = if (args.getBoolean("hideToolbar")) View.GONE else View.VISIBLE
    }
}
