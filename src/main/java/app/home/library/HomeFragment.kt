/*
 * Shows the library home screen as a grid list. Its first three rows are a downloaded-issues
 * header, a downloaded block and a bookmarks header, and the articles from an article provider
 * follow them. onCreateView builds the view and makes a first, unforced setupRecycler call. Each
 * onAttach then either refreshes the existing adapter or, when the service's lastUpdated value
 * changed or a reload is pending, rebuilds everything through a forced setupRecycler call. Bus
 * events, bookmark results and view-model streams all come back as row re-binds through
 * scrollToArticle or the adapter's header updates. Both subscription sets are cleared when the
 * view is destroyed.
 */
package app.home.library

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo
import com.evsanor.pressreader.android.oem.publications.view.ToolbarActionsView
import com.evsanor.pressreader.android.oem.viewcontroller.kym.KyMWebViewerLayout
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView
import com.evsanor.pressreader.android.reading.nativeflow.model.Collection
import com.evsanor.theheraldeedition.android.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import java.util.Date
import kotlin.math.abs
import kotlin.math.min
import app.reader.android.base.Navigator
import app.account.api.AccountApi
import app.payment.BaseFragment
import app.reader.android.base.data.article.Article
import app.reader.android.base.data.article.ArticleImage
import app.reader.android.base.data.events.ArticleChangedEvent
import app.reader.android.base.data.helpers.UiHelper
import com.evsanor.pressreader.android.events.RxBus
import app.reader.android.base.flux.adapters.blocks.ArticleBlock
import app.reader.android.base.flux.adapters.blocks.HeaderBlock
import app.reader.android.base.flux.adapters.decorator.BaseViewHolder
import app.reader.android.base.flux.adapters.decorator.HeaderViewHolder
import app.reader.android.base.flux.adapters.flow.LayoutSettings
import app.reader.android.base.flux.adapters.flow.base.FlowAdapter
import app.reader.android.base.flux.adapters.items.FlowItem
import app.reader.android.base.flux.adapters.listeners.FlowItemListener
import app.reader.android.base.flux.adapters.listeners.FlowListener
import app.reader.android.base.flux.adapters.model.Comment
import app.reader.android.base.flux.adapters.model.PageSet
import app.reader.android.base.flux.adapters.model.Section
import app.reader.android.base.flux.adapters.providers.ArticleProvider
import app.reader.android.base.flux.adapters.providers.ProviderFactory
import app.reader.android.base.flux.feed.FeedSettings
import app.reader.android.base.home.ColumnLayouts
import app.reader.android.base.home.downloads.viewmodel.DownloadedViewModel
import app.reader.android.base.home.items.adapter.holders.DownloadedBlock
import app.reader.android.base.home.items.adapter.holders.DownloadedHolderFactory
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow
import app.settings.AppSettings
import app.reader.android.base.newspaper.open.OpenRequest
import app.opinion.Opinion
import app.reader.android.base.utils.ReaderUtils
import app.reader.android.base.widget.ContentPage
import app.reader.android.base.widget.decoration.ColumnSpacingDecoration

class HomeFragment: BaseFragment(), FlowListener {

    /**
     * Holds the subscriptions made in setupRecycler. It is cleared at the start of every
     * setupRecycler call and in onDestroyView, so at most one set of stream consumers is live.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds only the ArticleChangedEvent listener from onCreateView. Unlike disposables,
     * setupRecycler does not clear it; only onDestroyView does.
     */
    private val viewDisposables = CompositeDisposable()

    /**
     * A forced setupRecycler call replaces this with a fresh provider. The same instance is handed
     * to HomeAdapter and to openArticle.
     */
    private var provider: ArticleProvider = ProviderFactory.create()
    private var adapter: HomeAdapter? = null
    private var downloadedViewModel: DownloadedViewModel? = null
    /**
     * Set in onCreateView before the first setupRecycler call, which reads it to choose the
     * adapter's column layout and the decoration's span count.
     */
    private var isTwoColumn = false

    /**
     * Set when an article changes while detached or when the downloaded screen is opened. The next
     * onAttach then rebuilds the list instead of only refreshing it, and clears the flag.
     */
    private var pendingReload = false
    private var homeFeed: NativeSmartFlow? = null
    /**
     * The current service's lastUpdated value, compared on each attach. It is null when no service
     * is current, so two null readings count as unchanged.
     */
    private var serviceId: Long? = null

    init {
        // Read at construction, so the first onAttach compares against the value seen when the
        // fragment was created.
        serviceId = ServiceLocator.instance.serviceManager().currentService()?.lastUpdated
    }

    override fun onAttach(view: View) {
        ServiceLocator.instance.navigation().setActiveScreen(this, Navigator.Screen.MY_LIBRARY)
        val previousServiceId = serviceId
        serviceId = ServiceLocator.instance.serviceManager().currentService()?.lastUpdated
        // An unchanged service value and no pending reload only refresh the existing adapter from
        // reloadPosition. Anything else replaces the provider and adapter through a forced
        // setupRecycler call.
        if (previousServiceId == serviceId && !pendingReload) {
            adapter?.let { it.refresh(it.reloadPosition) }
        } else {
            // Cleared before the rebuild, so an event that arrives during the rebuild can set it
            // again for the next attach.
            pendingReload = false
            setupRecycler(true,
                view.findViewById(R.id.recycler_view),
                view.findViewById(R.id.toolbar),
                view.findViewById(R.id.toolbar_actions),
                view.findViewById(R.id.sticky_container)
            )
        }
        // Applied after any rebuild, so a newly created adapter also gets layout settings from the
        // current context.
        adapter?.apply {
            layoutSettings = LayoutSettings(view.context, 0, 0)
        }

        // The safe call skips loading when the layout has no view with this id.
        view.findViewById<KyMWebViewerLayout>(R.id.webView)?.loadPageContent(ContentPage.LIBRARY)

        // The base class's onAttach runs only after the list has been refreshed or rebuilt.
        super.onAttach(view)
    }

    override fun openNewspaper(newspaperInfo: NewspaperInfo?, openOnReady: Boolean) {

        // The request always carries isFastPublication, and openOnReady is passed through
        // unchanged.
        UiHelper.openNewspaper(
            activityAsBase,
            OpenRequest(newspaperInfo).apply {
                mustOpenOnReady = openOnReady
                isFastPublication = true
            },
            null
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.viewcontroller_home, container, false)

        // By default the app bar and toolbar are hidden, and the list loses its padding and
        // scrolling behavior, so it fills the screen and does not follow the app bar.
        view.findViewById<View>(R.id.appbar).visibility = View.GONE
        view.findViewById<View>(R.id.toolbar).visibility = View.GONE
        view.findViewById<View>(R.id.recycler_view).setPadding(0, 0, 0, 0)
        (view.findViewById<View>(R.id.recycler_view).layoutParams as CoordinatorLayout.LayoutParams).behavior = null

        // With the web header enabled, the app bar shows the web view instead of the collapsing
        // toolbar. The list gets ScrollingViewBehavior back, so it lays out below the app bar and
        // scrolls together with it.
        if (ServiceLocator.instance.configuration().library.webHeaderEnabled) {
            view.findViewById<View>(R.id.appbar).visibility = View.VISIBLE
            view.findViewById<View>(R.id.webView).visibility = View.VISIBLE
            view.findViewById<View>(R.id.collapsing_toolbar_layout).visibility = View.GONE
            (view.findViewById<View>(R.id.recycler_view).layoutParams as CoordinatorLayout.LayoutParams).behavior = AppBarLayout.ScrollingViewBehavior()
        }

        // The sticky copy of the bookmarks header uses this fragment as its listener.
        // ToolbarScrollListener shows it only once the real header row has scrolled to the top.
        HeaderViewHolder(view.findViewById<View>(R.id.sticky_header)).apply {
            bind(HeaderBlock.Type.BOOKMARKS, this@HomeFragment)
            setDividerVisible(false)
        }

        // Must be set before setupRecycler, which reads it for both the adapter and the span
        // count.
        isTwoColumn = AccountApi.isTablet()
        // This first setup is not forced, so a provider, view model or adapter left from an
        // earlier view is reused.
        setupRecycler(false,
            view.findViewById(R.id.recycler_view),
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.toolbar_actions),
            view.findViewById(R.id.sticky_container)
        )

        viewDisposables.add(
            RxBus
                .listen(ArticleChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // While detached the change is only remembered, and the next onAttach rebuilds
                    // the list. When attached, scrollToArticle re-binds that article's row; it
                    // does not move the list.
                    if (!isAttached) {
                        pendingReload = true
                    } else {
                        scrollToArticle(it.article)
                    }
                }
        )

        // The build's settings can put the top-news feed over the library.
        val config = ServiceLocator.instance.configuration()
        if (config.featureFlags.isNewsfeedEnabled && config.oemBuildParams.newsFeedApi == AppSettings.NewsFeedApi.HomeFeed) {
            // The feed view is added as the last child of the inflated root, so it is drawn over
            // the library. The cast requires that root to be a ViewGroup.
            homeFeed = NativeSmartFlow.homeFeed(view.context, this).also { (view as ViewGroup).addView(it) }
        }
        return view
    }

    /**
     * The adapter and view model are kept. A later onCreateView can therefore reuse them through
     * its unforced setupRecycler call, while all view subscriptions are dropped.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        homeFeed?.destroy()
        homeFeed = null
        viewDisposables.clear()
        disposables.clear()
    }

    override fun onSeeAllClicked(type: HeaderBlock.Type, view: View, cid: String?, title: String?, latestIssueDate: Date?) {
        // Only the downloaded header's see-all does anything. pendingReload is set first, so
        // coming back rebuilds the list, even when no downloaded screen class exists and nothing
        // opens.
        if (type == HeaderBlock.Type.DOWNLOADED) {
            pendingReload = true
            val navigation = ServiceLocator.instance.navigation()
            val currentRouter = router
            navigation.downloadedScreenClass()?.let { container ->
                navigation.openScreen(currentRouter, container, null)
            }
        }
    }

    override fun onNavigateUp() {
        val view = view ?: return
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view) ?: return
        // Far-off lists jump instead of animating. For example, with a height of 800 and an offset
        // of 4500, the offset is above 4000, so the list jumps to the top; an offset of 3000
        // scrolls smoothly.
        if (recyclerView.computeVerticalScrollOffset() > recyclerView.height * 5) {
            recyclerView.scrollToPosition(0)
        } else {
            recyclerView.smoothScrollToPosition(0)
        }
    }

    /**
     * A given article re-binds only that article's row. A null article notifies every row after
     * the headers.
     */
    private fun scrollToArticle(article: Article?) {
        val adapter = adapter ?: return
        article?.let {
            val index = adapter.getArticlePosition(article)

            // Article positions include the three header rows. For example, an article the base
            // adapter places at 0 is at 3 here; an article that it lacks (-1) gives 2, a header row,
            // so only an index from headerItemsCount and below itemCount is accepted.
            if (index >= adapter.headerItemsCount && index < adapter.itemCount) {
                // A row that is on screen is re-bound at once through its holder. A row off screen
                // is only marked changed, and RecyclerView binds it when it is next laid out.
                val holder = view?.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(index)
                if (holder is BaseViewHolder<*>) {
                    adapter.onBindViewHolder(holder, index)
                } else {
                    adapter.notifyItemChanged(index)
                }
            }
        } ?: run {
            // For example, an itemCount of 10 notifies positions 3 to 9, a count of 7. With only
            // the headers present, nothing is notified.
            if (adapter.itemCount > adapter.headerItemsCount) {
                adapter.notifyItemRangeChanged(adapter.headerItemsCount, adapter.itemCount - adapter.headerItemsCount)
            }
        }
    }

    /**
     * Listener callbacks that return Unit, here and below, are ignored on this screen.
     */
    override fun onLoadMore() = Unit
    override fun onPageSetClicked(pageSet: PageSet?, anchor: View?) = Unit
    override fun onOpinionClicked(opinion: Opinion?) = Unit
    override fun onArticleMenu(mArticle: Article?, anchor: View?) = Unit
    override fun onShareArticle(article: Article?) = Unit
    override fun onSubscriptionRequested() = Unit
    override fun setLastArticleDisplayed(flowBlockListView: FlowBlockListView?, currentArticle: Article?) = Unit
    override fun onInterestsClicked(onlyAddInterests: Boolean) = Unit
    override fun onArticleRead(article: Article?) = Unit
    override fun onLoginRequested() = Unit
    override fun onOpinionTrendClicked(opinionTrend: String?) = Unit
    override fun onMenuClicked() {
        pageController.showMenu(dialogRouter)
    }
    override fun onCollectionClicked(profile: String?, collections: MutableList<Collection>?, collection: Collection?) = Unit
    override fun onScrollToTop() = Unit
    override fun onProfileClicked(profileName: String?) = Unit
    override fun onPostClicked(article: Article?, postId: String?) = Unit
    override fun onSectionClicked(section: Section?) = Unit
    override fun onCommentClicked(article: Article?, comment: Comment?) = Unit
    override fun onHeaderClicked(type: HeaderBlock.Type, view: View) = Unit
    override fun onRefresh() = Unit

    /**
     * Bookmarking needs a current service that ReaderUtils.isAuthorized accepts. Otherwise the
     * sign-in dialog is shown instead.
     */
    override fun onBookmark(article: Article?, anchor: View?) {
        ServiceLocator.instance.serviceManager().currentService()?.let { service ->
            if (ReaderUtils.isAuthorized(service)) {
                if (article != null) {
                    // The row is re-bound from the callback handed to updateBookmark, again on
                    // completion, and on error, where a network-error toast follows.
                    ReaderUtils.updateBookmark(service, article) {
                        scrollToArticle(article)
                    }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                        Action {
                            scrollToArticle(article)
                        },
                        Consumer {
                            scrollToArticle(article)
                            Toast.makeText(applicationContext, R.string.error_network_error, Toast.LENGTH_SHORT).show()
                        }
                    )
                }

                // With an authorized service this returns even when the article is null, so
                // sign-in is reached only without a service or authorization.
                return
            }
        }

        ServiceLocator.instance.navigation().showSignIn(
            dialogRouter,
            false,
            false,
            null
        )
    }

    override fun onArticleClicked(article: Article?, topImage: ArticleImage?) {
        article?.let {
            // The callback handed to openArticle refreshes the adapter from reloadPosition. A null
            // article only shows a missing-files toast.
            pageController.openArticle(dialogRouter, article, topImage, provider, null, null) {
                adapter?.let { it.refresh(it.reloadPosition) }
            }
        } ?: run {
            Toast.makeText(applicationContext, R.string.error_missing_or_corrupted_files, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A forced call replaces the provider and adapter and fetches the view model again. An
     * unforced call reuses whichever of these exist. Either way every subscription, decoration,
     * listener and layout manager is bound anew to the given views.
     */
    fun setupRecycler(isReloadForced: Boolean, recyclerView: RecyclerView, toolbar: Toolbar, actions: ToolbarActionsView, stickyContainer: View) {
        // Stream handlers not supplied below fall back to these: an empty consumer, an empty
        // action and the library's missing-error handler.
        val consumer = Functions.emptyConsumer<Any>()
        val doNothing = Functions.EMPTY_ACTION
        val errorConsumer = Functions.ON_ERROR_MISSING

        if (isReloadForced) {
            provider = ProviderFactory.create()
        }

        if (downloadedViewModel == null || isReloadForced) {
            // Taken from this fragment's viewModelStore, so even a forced reload gets the instance
            // already stored there, not a new one.
            downloadedViewModel = ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory(activity!!.application)).get(DownloadedViewModel::class.java)
        }

        // Earlier subscriptions are dropped before subscribing again, so repeated setupRecycler
        // calls do not leave consumers bound to an old RecyclerView or toolbar.
        disposables.clear()
        downloadedViewModel?.let {
            actions.bind(it)
            // Edit mode shows the toolbar actions and hides them again when it ends.
            disposables.add(it.editMode.subscribe({ isEditMode -> actions.visibility = if(isEditMode) View.VISIBLE else View.GONE }, errorConsumer, doNothing, consumer))
        }

        if (adapter == null || isReloadForced) {
            // downloadedViewModel was assigned just above, so it is non-null here.
            adapter = HomeAdapter(isTwoColumn, provider, recyclerView.context, this, downloadedViewModel!!)
        }

        adapter?.let {
            // Each stream only re-applies a header update to rows on screen. n_2 updates the
            // bookmarks header. Both view-model streams update the downloaded header at position 0
            // and are moved to the main thread first.
            disposables.add(it.n_2.subscribe(HomeFragment.PairConsumer(it, this, isReloadForced, actions, recyclerView, toolbar, stickyContainer), errorConsumer, doNothing, consumer))
            disposables.add(downloadedViewModel!!.items.observeOn(AndroidSchedulers.mainThread()).subscribe(HomeFragment.ListConsumer(it, this, isReloadForced, actions, recyclerView, toolbar, stickyContainer), errorConsumer, doNothing, consumer))
            disposables.add(downloadedViewModel!!.visibleItems.observeOn(AndroidSchedulers.mainThread()).subscribe(HomeFragment.IntegerConsumer(it, this, isReloadForced, actions, recyclerView, toolbar, stickyContainer), errorConsumer, doNothing, consumer))
        }

        val typedValue = TypedValue()
        // The column count comes from a resource, with references resolved.
        recyclerView.resources.getValue(R.integer.rss_column_count, typedValue, true)

        // Only the decoration uses one span on phones. The grid below always has typedValue.data
        // spans, and its span-size lookup sets the row widths.
        val targetSpanCount = if (isTwoColumn) typedValue.data else 1

        UiHelper.prepareRecyclerView(recyclerView)
        // A forced reload sets up the same RecyclerView again: its earlier decoration and listener go first.
        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
        recyclerView.clearOnScrollListeners()
        // The decoration is given the span count and the number of header rows.
        recyclerView.addItemDecoration(ColumnSpacingDecoration(targetSpanCount, adapter!!.headerItemsCount))
        // A new listener starts with a scrollOffset of 0, so its toolbar color state restarts with
        // each setup.
        recyclerView.addOnScrollListener(HomeFragment.ToolbarScrollListener(toolbar, stickyContainer))

        // createSpanSizeLookup is given the column mode, the adapter and the resource's span
        // count, and decides each row's width.
        val spanLayoutManager = GridLayoutManager(recyclerView.context, typedValue.data)
        adapter?.let {
            spanLayoutManager.spanSizeLookup = ReaderUtils.createSpanSizeLookup(isTwoColumn, it, typedValue.data)
        }

        recyclerView.layoutManager = spanLayoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Shows the sticky bookmarks header once row 2 has reached the top, and otherwise slides the
     * toolbar with the scroll.
     */
    private class ToolbarScrollListener(private val toolbar: Toolbar, private val stickyView: View): RecyclerView.OnScrollListener() {
        /**
         * The distance, in pixels, past which the toolbar takes its scrolled color.
         */
        private val colorThresholdPx = AccountApi.dpToPx(16)
        /**
         * The sum of every dy since this listener was attached.
         */
        var scrollOffset = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollOffset += dy
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            val firstVisibleItemPosition =  layoutManager.findFirstVisibleItemPosition()

            // Row 2 is the bookmarks header. When it is not laid out at all, it counts as being at
            // or above the top.
            val viewTopIsNearTop = layoutManager.findViewByPosition(2)?.let { view ->
                view.top <= 0
            } ?: true

            // The sticky header shows only when the first visible row is 2 or later and row 2's
            // top is at or above 0. For example, with row 3 first and row 2 gone, the header is
            // visible; with row 1 first, it is hidden.
            val isStickyVisible = !(firstVisibleItemPosition < 2 || !viewTopIsNearTop)

            stickyView.visibility = if(isStickyVisible) View.VISIBLE else View.INVISIBLE
            if (!isStickyVisible) {
                val toolbarHeight = toolbar.height.toFloat()

                if (dy > 0) {
                    // Scrolling down moves the toolbar up by dy, with no limit here. For example,
                    // a translation of 0 and a dy of 30 give -30.
                    toolbar.translationY = toolbar.translationY - dy
                } else {
                    // Scrolling up first clamps an over-hidden toolbar to minus its height, then
                    // moves it back down, capped at 0. For example, a height of 56, a translation
                    // of -200 and a dy of -20 give -56 and then -36.
                    if (abs(toolbar.translationY) > toolbarHeight) {
                        toolbar.translationY = -toolbarHeight
                    }

                    if (toolbar.translationY < 0) {
                        toolbar.translationY = min(toolbar.translationY - dy, 0f)
                    }

                    // The background changes only on upward or zero scrolls, and only while the
                    // sticky header is hidden.
                    toolbar.setBackgroundResource(
                        if(scrollOffset < colorThresholdPx)
                            R.color.viewcontroller_bg
                        else
                            R.color.toolbar_bg_scrolled
                    )
                }
            }
        }
    }

    /**
     * Ignores the emitted value. It updates the bookmarks header's divider only when that row has
     * a holder on screen.
     */
    private class PairConsumer(private val adapter: HomeFragment.HomeAdapter, private val fragment: HomeFragment, isReloadForced: Boolean, actions: ToolbarActionsView, private val recyclerView: RecyclerView, toolbar: Toolbar, stickyContainer: View): Consumer<Any?> {
        override fun accept(o: Any?) {
            recyclerView.findViewHolderForAdapterPosition(adapter.bookmarksHeaderPosition)?.let {
                fragment.adapter?.updateBookmarksHeader(it as BaseViewHolder<*>)
            }
        }
    }

    /**
     * Ignores the emitted value and updates the downloaded header only when position 0 has a
     * holder on screen.
     */
    private class ListConsumer(private val adapter: HomeFragment.HomeAdapter, private val fragment: HomeFragment, isReloadForced: Boolean, actions: ToolbarActionsView, private val recyclerView: RecyclerView, toolbar: Toolbar, stickyContainer: View): Consumer<Any?> {
        override fun accept(o: Any?) {
            recyclerView.findViewHolderForAdapterPosition(0)?.let {
                fragment.adapter?.updateDownloadedHeader(it as BaseViewHolder<*>)
            }
        }
    }

    /**
     * Does the same as ListConsumer, for the visibleItems stream.
     */
    private class IntegerConsumer(private val adapter: HomeFragment.HomeAdapter, private val fragment: HomeFragment, isReloadForced: Boolean, actions: ToolbarActionsView, private val recyclerView: RecyclerView, toolbar: Toolbar, stickyContainer: View): Consumer<Any?> {
        override fun accept(o: Any?) {
            recyclerView.findViewHolderForAdapterPosition(0)?.let {
                fragment.adapter?.updateDownloadedHeader(it as BaseViewHolder<*>)
            }
        }
    }

    /**
     * A FlowAdapter with three fixed leading rows. Article positions from the base class are
     * shifted by headerItemsCount to match.
     */
    class HomeAdapter(private val isTwoColumn: Boolean,
                      provider: ArticleProvider,
                      context: Context,
                      listener: FlowItemListener,
                      val downloadedViewModel: DownloadedViewModel
    ): FlowAdapter(provider, ColumnLayouts.create(isTwoColumn), listener,
        null, LayoutSettings(context, 0, 0), FeedSettings.FeedType.TopNews, false,
        null, DownloadedHolderFactory()) {

        // downloaded header, downloaded block and bookmarks header come before the articles
        val headerItemsCount = 3
        val bookmarksHeaderPosition = 2
        /**
         * The position that onAttach and onArticleClicked refresh from.
         */
        val reloadPosition = 4

        /**
         * In two columns every item takes one span. One column keeps the base class's spans.
         */
        override fun setSpans(result: MutableList<FlowItem>): MutableList<FlowItem> {
            return if (isTwoColumn) {
                result.apply {
                    this.forEach { it.setSpan(1) }
                }
            } else {
                super.setSpans(result)
            }
        }

        init {
            // The order is fixed: downloaded header at 0, downloaded block at 1, bookmarks header
            // at 2. headerItemsCount, bookmarksHeaderPosition and mData[0] in
            // updateDownloadedHeader all rely on it.
            mData.apply {
                add(FlowItem(HeaderBlock(HeaderBlock.Type.DOWNLOADED)))
                add(FlowItem(DownloadedBlock(downloadedViewModel)))
                add(FlowItem(HeaderBlock(HeaderBlock.Type.BOOKMARKS)))
            }

            // Starts with no selected row before the first rebuild.
            this.selectedPosition = -1
            rebuild()
        }

        /**
         * The divider shows only in one column and only when the row right after the bookmarks
         * header is an ArticleBlock. With no bookmarks it stays hidden.
         */
        fun updateBookmarksHeader(holder: BaseViewHolder<*>) {
            val index = bookmarksHeaderPosition
            val content = this.mData[index].content

            if (!isTwoColumn && holder is HeaderViewHolder && content is HeaderBlock) {
                if (content.type == HeaderBlock.Type.BOOKMARKS) {
                    val dividerIndex = index + 1
                    // The bounds check covers the case where only the three header rows exist.
                    val divider = if(dividerIndex < mData.size)  mData[dividerIndex].content else null
                    val isVisible = divider != null && divider is ArticleBlock

                    holder.setDividerVisible(isVisible)
                }
            }
        }

        /**
         * See-all is shown and enabled only when there are more downloaded items than
         * visibleItems. For example, 5 items with visibleItems 4 show it, and 4 with 4 hide it. A
         * null value in either stream hides it.
         */
        fun updateDownloadedHeader(holder: BaseViewHolder<*>) {
            val content = this.mData[0].content

            if (holder is HeaderViewHolder && content is HeaderBlock) {
                if (content.type == HeaderBlock.Type.DOWNLOADED) {
                    val downloadedVisible = downloadedViewModel.items.value?.let { items ->
                        if (downloadedViewModel.visibleItems.value == null) {
                            false
                        } else {
                            val seeAll = downloadedViewModel.visibleItems.value
                            items.size > (seeAll ?: 2)
                        }
                    } ?: run {
                        false
                    }

                    holder.apply {
                        seeAllButton.visibility = if(downloadedVisible) View.VISIBLE else View.GONE
                        seeAllButton.isEnabled = downloadedVisible
                    }
                }
            }
        }

        override fun getArticlePosition(article: Article?): Int {
            // For example, a base position of 0 becomes 3, and a missing article (-1) becomes 2,
            // which scrollToArticle rejects.
            return super.getArticlePosition(article) + headerItemsCount
        }

        override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
            // The header adjustments are applied after the base binding, so they replace whatever
            // state the base binding gave those holders.
            super.onBindViewHolder(holder, position)

            if (position == 0) {
                updateDownloadedHeader(holder)
            }

            if (position == bookmarksHeaderPosition) {
                updateBookmarksHeader(holder)
            }
        }
    }
}
