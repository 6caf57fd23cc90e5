/*
 * Helpers for the library screens: the account check, the bookmark toggle with its round trip to
 * the server, and the grid span lookup over FlowAdapter rows.
 */
package app.reader.android.base.utils

import androidx.recyclerview.widget.GridLayoutManager
import app.reader.android.base.data.article.Article
import app.reader.android.base.data.events.ArticleChangedEvent
import app.reader.android.base.flux.adapters.flow.base.FlowAdapter
import app.reader.android.base.flux.adapters.providers.ArticleProvider
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

object ReaderUtils {
    /** The account keeps bookmarks: an active registered user's. */
    @JvmStatic
    fun isAuthorized(service: Service) = service.active && service.isRegisteredUser

    /**
     * Adds the article to the account's bookmarks, or removes it when it is one. Its state changes
     * at once, and onChanged shows it; then the news server is told, the device keeps the account's
     * bookmarks as the server lists them, and an ArticleChangedEvent is posted. On an error the
     * article gets its state back and the Completable fails.
     */
    @JvmStatic
    fun updateBookmark(service: Service, article: Article, onChanged: () -> Unit): Completable {
        // The flip and onChanged run at the call, on the caller's thread, before anything
        // subscribes; the server part runs only once the Completable is subscribed.
        val add = !article.isBookmarked
        article.isBookmarked = add
        onChanged()
        return Completable.fromAction {
            // The endpoint follows the new state, and the body is the article as JSON.
            val reply = ServiceLocator.instance.networkClient.post(if (add) "bookmarks/add" else "bookmarks/remove",
                service, Gson().toJson(article), "application/json")
            // The reply replaces the stored list, so the next ArticleProvider read matches the
            // server.
            ArticleProvider.save(service, reply)
            RxBus.post(ArticleChangedEvent(article))
        }.doOnError { article.isBookmarked = !add }.subscribeOn(Schedulers.io())
    }

    /**
     * The grid's span of each row: in two columns a row's own span (0: the whole width), else the
     * whole width.
     */
    @JvmStatic
    fun createSpanSizeLookup(isTwoColumn: Boolean, adapter: FlowAdapter, spanCount: Int) = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val span = adapter.mData.getOrNull(position)?.span ?: 0
            // Example with spanCount 2: in two columns, span 1 gives 1 and span 0 or 3 gives 2; in
            // one column, or for a position past the rows, the result is always 2.
            return if (isTwoColumn && span in 1..spanCount) span else spanCount
        }
    }
}
