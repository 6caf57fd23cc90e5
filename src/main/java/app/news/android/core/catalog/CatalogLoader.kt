/*
 * Fetches the library titles from the server and keeps them in one process-wide cache that later
 * calls reuse.
 */
package app.news.android.core.catalog

import android.util.SparseArray
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import org.json.JSONObject
import java.util.concurrent.Callable

/** Reads the catalog's titles that the account is offered. */
object CatalogLoader {
    private var loaded: SparseArray<ProductIcon>? = null

    /** A call that gives the titles as icons, by position: those read last, or (force, or none yet) anew from the server. */
    @JvmStatic
    fun load(service: Service?, force: Boolean): Callable<SparseArray<ProductIcon>> = Callable {
        // With force false and a cache present, the cached array is returned as is. Otherwise a
        // new array is built and becomes the cache. For example, a reply with three titles gives
        // positions 0, 1 and 2, each icon holding that title's cid.
        loaded?.takeIf { !force } ?: SparseArray<ProductIcon>().apply {
            val titles = JSONObject(ServiceLocator.instance.networkClient.get("library", service)).getJSONArray("titles")
            for (i in 0 until titles.length()) put(i, ProductIcon(titles.getJSONObject(i).getString("cid")))
            loaded = this
        }
    }
}
