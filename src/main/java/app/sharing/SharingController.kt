/*
 * A screen that reads its url, title and optional access code from the bundle built by create, and
 * loads the page in a WebView under a toolbar. The toolbar's navigation button pops this screen
 * from its router. hideToolbar is read only in onCreateView, so it has to be set before the view
 * is made.
 */
package app.sharing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import app.payment.BaseFragment
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.theheraldeedition.android.R

/**
 * A web page under a toolbar with its title (arguments "url", "title"). A path without a scheme is one of the news
 * server's, asked for as the account of "access_code" when there is one.
 */
class SharingController(args: Bundle?) : BaseFragment(args) {
    /**
     * Changing this after the view exists does not change the toolbar already shown.
     */
    var hideToolbar = false
    /**
     * Kept only while the view exists; onDestroyView clears it so the destroyed view is not held.
     */
    var toolbar: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.sharing_controller, container, false)
        toolbar = view.findViewById<Toolbar>(R.id.toolbar).also {
            it.title = args.getString("title")
            it.setNavigationOnClickListener { router.popController(this) }
            it.visibility = if (hideToolbar) View.GONE else View.VISIBLE
        }
        // A missing url becomes the empty string, which has no "://", so the server's base URL
        // alone is loaded.
        val url = args.getString("url").orEmpty()
        // With an access code "abc", the request carries "Authorization: Bearer abc". With no code
        // the map is empty and no header is sent. The header is sent with absolute addresses as
        // well as server paths.
        val headers = args.getString("access_code")?.let { mapOf("Authorization" to "Bearer $it") } ?: emptyMap()
        view.findViewById<WebView>(R.id.web_view).run {
            // A plain WebViewClient keeps links that are followed inside this WebView instead of
            // handing them to a browser.
            webViewClient = WebViewClient()
            loadUrl(if (url.contains("://")) url else ServiceLocator.instance.networkClient.baseUrl + url, headers)
        }
        return view
    }

    override fun onDestroyView(view: View) {
        toolbar = null
        super.onDestroyView(view)
    }

    companion object {
        @JvmStatic
        fun create(url: String, title: String, service: Service?) = SharingController(Bundle().apply {
            putString("url", url)
            putString("title", title)
            // A null service, or an account without an access code, leaves the key null, and the
            // page is then requested without an Authorization header.
            putString("access_code", service?.accessCode)
        })
    }
}
