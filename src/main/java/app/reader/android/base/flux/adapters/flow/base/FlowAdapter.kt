/*
 * Builds and binds the rows of a bookmarks list. Rows already placed first in mData stay;
 * rebuild() appends the provider's articles, or one Empty row, after them. getItemViewType picks
 * each row's holder from the class of its content. Binding hands every row the shared
 * FlowItemListener and marks the row at selectedPosition. A change to the articles shows only
 * after rebuild(), and a change to what a row shows only after a notify such as refresh().
 */
package app.reader.android.base.flux.adapters.flow.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reader.android.base.data.article.Article
import app.reader.android.base.flux.adapters.blocks.ArticleBlock
import app.reader.android.base.flux.adapters.blocks.HeaderBlock
import app.reader.android.base.flux.adapters.decorator.BaseViewHolder
import app.reader.android.base.flux.adapters.decorator.HeaderViewHolder
import app.reader.android.base.flux.adapters.flow.LayoutSettings
import app.reader.android.base.flux.adapters.items.FlowItem
import app.reader.android.base.flux.adapters.listeners.FlowItemListener
import app.reader.android.base.flux.adapters.providers.ArticleProvider
import app.reader.android.base.flux.feed.FeedSettings
import app.reader.android.base.home.ColumnLayouts
import app.reader.android.base.home.items.adapter.holders.DownloadedBlock
import app.reader.android.base.home.items.adapter.holders.DownloadedHolderFactory
import com.evsanor.theheraldeedition.android.R
import io.reactivex.subjects.PublishSubject

/**
 * A flow list: the rows that a subclass puts first (headers, blocks), then a row for each of the
 * provider's articles, or one empty row when it has none.
 */
open class FlowAdapter(
    private val provider: ArticleProvider,
    private val columnLayouts: ColumnLayouts,
    private val listener: FlowItemListener,
    translationState: Any?,
    var layoutSettings: LayoutSettings,
    val feedType: FeedSettings.FeedType,
    translatable: Boolean,
    callbacks: Any?,
    private val holderFactory: DownloadedHolderFactory
) : RecyclerView.Adapter<BaseViewHolder<*>>() {
    @JvmField
    val mData: MutableList<FlowItem> = ArrayList()

    /** The row shown selected; -1 for none. */
    var selectedPosition = -1

    /** Emits the row count each time the rows are rebuilt. */
    @JvmField
    val n_2 = PublishSubject.create<Any>()

    /**
     * Snapshot from the last rebuild. getArticlePosition searches it, so its result is an index
     * among the articles, not an adapter position; the two differ by the number of leading rows.
     */
    private var articles: List<Article> = emptyList()

    /** Reads the provider's articles again and makes their rows after the first ones. */
    fun rebuild() {
        // The provider decodes the stored list on every read, so it is read once here and kept.
        articles = provider.articles
        mData.removeAll { it.content is ArticleBlock || it.content === Empty }
        // Example: two header rows and three articles give five rows, with the articles at
        // positions 2 to 4; no articles give three rows, with Empty last at span 0, the full
        // width.
        mData.addAll(if (articles.isEmpty()) listOf(FlowItem(Empty)) else setSpans(articles.mapTo(ArrayList()) { FlowItem(ArticleBlock(it)) }))
        notifyDataSetChanged()
        // Emitted after the notify, so a subscriber that reads the adapter sees the new rows.
        n_2.onNext(mData.size)
    }

    /** Binds the rows from the position on again. */
    fun refresh(position: Int) {
        // A start at or past the end does nothing; with five rows, refresh(3) rebinds rows 3 and
        // 4.
        if (position < itemCount) notifyItemRangeChanged(position, itemCount - position)
    }

    /** Gives the article rows their spans by the column layout. */
    open fun setSpans(result: MutableList<FlowItem>): MutableList<FlowItem> =
        result.onEach { it.setSpan(columnLayouts.articleSpan) }

    /** The article's place among the articles (by its id), or -1. */
    open fun getArticlePosition(article: Article?): Int = articles.indexOfFirst { it.id == article?.id }

    override fun getItemCount() = mData.size

    override fun getItemViewType(position: Int) = when (mData[position].content) {
        is HeaderBlock -> TYPE_HEADER
        is ArticleBlock -> TYPE_ARTICLE
        is DownloadedBlock -> TYPE_DOWNLOADED
        else -> TYPE_EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        // Unknown view types fall through to the no_bookmarks layout in a plain BaseViewHolder,
        // whose bind does nothing.
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.section_header, parent, false))
            TYPE_ARTICLE -> ArticleHolder(inflater.inflate(R.layout.flow_article, parent, false))
            TYPE_DOWNLOADED -> holderFactory.create(parent)
            else -> BaseViewHolder<Any>(inflater.inflate(R.layout.no_bookmarks, parent, false))
        }
    }

    /**
     * The cast holds because onCreateViewHolder pairs each view type with the holder for the
     * content class that getItemViewType found.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseViewHolder<*>, i: Int) {
        (holder as BaseViewHolder<Any>).bind(mData[i].content, listener)
        // Set on every bind, so a reused row drops a stale selection; after selectedPosition
        // changes, the old row and the new one must be rebound to show it.
        holder.itemView.isSelected = i == selectedPosition
    }

    /** An article's row: its headline, its issue, and its bookmark. */
    class ArticleHolder(view: View) : BaseViewHolder<ArticleBlock>(view) {
        private val title: TextView = view.findViewById(R.id.article_title)
        private val issue: TextView = view.findViewById(R.id.article_issue)
        private val bookmark: TextView = view.findViewById(R.id.article_bookmark)

        override fun bind(content: ArticleBlock, listener: FlowItemListener) {
            val article = content.article
            title.text = article.title
            issue.text = itemView.context.getString(R.string.library_article_issue, article.issueTitle ?: article.cid, article.date, article.page)
            // The label and the selected state follow isBookmarked at bind time; a tap only
            // reports, so the row shows a change once it is rebound.
            bookmark.setText(if (article.isBookmarked) R.string.library_bookmark_remove else R.string.library_bookmark_add)
            bookmark.isSelected = article.isBookmarked
            bookmark.setOnClickListener { listener.onBookmark(article, it) }
            itemView.setOnClickListener { listener.onArticleClicked(article, null) }
        }
    }

    /** The content of the row that stands for an empty list of articles. */
    object Empty

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_ARTICLE = 2
        const val TYPE_DOWNLOADED = 1002
        const val TYPE_EMPTY = 1003
    }
}
