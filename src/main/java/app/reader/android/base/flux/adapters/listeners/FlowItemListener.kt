/*
 * Receives the taps of a flow list's rows. Header rows report header, "see all" and menu taps;
 * article rows report bookmark and article taps; the downloaded row asks for an issue to be
 * opened.
 */
package app.reader.android.base.flux.adapters.listeners

import android.view.View
import app.reader.android.base.data.article.Article
import app.reader.android.base.data.article.ArticleImage
import app.reader.android.base.flux.adapters.blocks.HeaderBlock
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo
import java.util.Date

/** What the rows of a flow list report. */
interface FlowItemListener {
    /**
     * The downloaded row always passes true for openOnReady.
     */
    fun openNewspaper(newspaperInfo: NewspaperInfo?, openOnReady: Boolean)
    fun onSeeAllClicked(type: HeaderBlock.Type, view: View, cid: String?, title: String?, latestIssueDate: Date?)
    fun onHeaderClicked(type: HeaderBlock.Type, view: View)
    fun onMenuClicked()
    fun onBookmark(article: Article?, anchor: View?)
    fun onArticleClicked(article: Article?, topImage: ArticleImage?)
}
