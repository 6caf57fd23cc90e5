/*
 * Adds the callbacks of a whole list screen to those of the rows: paging and refresh, scrolling to
 * the top, opening page sets, opinions, sections, profiles, collections, posts and comments, and
 * asking for login or a subscription. A screen that implements it can be handed to the adapter
 * wherever only a FlowItemListener is wanted.
 */
package app.reader.android.base.flux.adapters.listeners

import android.view.View
import app.opinion.Opinion
import app.reader.android.base.data.article.Article
import app.reader.android.base.flux.adapters.model.Comment
import app.reader.android.base.flux.adapters.model.PageSet
import app.reader.android.base.flux.adapters.model.Section
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView
import com.evsanor.pressreader.android.reading.nativeflow.model.Collection

/** A flow list's screen: its rows' reports and those of the list itself. */
interface FlowListener : FlowItemListener {
    fun onLoadMore()
    fun onPageSetClicked(pageSet: PageSet?, anchor: View?)
    fun onOpinionClicked(opinion: Opinion?)
    fun onArticleMenu(mArticle: Article?, anchor: View?)
    fun onShareArticle(article: Article?)
    fun onSubscriptionRequested()
    fun setLastArticleDisplayed(flowBlockListView: FlowBlockListView?, currentArticle: Article?)
    fun onInterestsClicked(onlyAddInterests: Boolean)
    fun onArticleRead(article: Article?)
    fun onLoginRequested()
    fun onOpinionTrendClicked(opinionTrend: String?)
    /**
     * The tapped collection comes with the whole list it was taken from.
     */
    fun onCollectionClicked(profile: String?, collections: MutableList<Collection>?, collection: Collection?)
    fun onScrollToTop()
    fun onProfileClicked(profileName: String?)
    fun onPostClicked(article: Article?, postId: String?)
    fun onSectionClicked(section: Section?)
    fun onCommentClicked(article: Article?, comment: Comment?)
    fun onRefresh()
}
