/*
 * Shows the about screen: it inflates its layout, pops itself from the router when the toolbar's
 * navigation is tapped, and fills the version text with versionName from the package manager.
 */
package app.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evsanor.theheraldeedition.android.R

/** What the app is: its name and version. */
class AboutController : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.about_controller, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { router.popController(this) }
        // Flags 0 ask only for the basic package info of the app's own package, which is enough
        // for versionName.
        val info = container.context.packageManager.getPackageInfo(container.context.packageName, 0)
        view.findViewById<TextView>(R.id.about_version).text = container.context.getString(R.string.about_version, info.versionName)
        return view
    }
}
