/*
 * Shows the home feed: a FlowBlockListView fixed to TopNews mode whose list layout supports pull
 * to refresh. The constructor wires swipe refresh and page events. initFlow must then be called to
 * create the HomeFeedAdapter with a new language translation state and wrapped callbacks, attach
 * it, and subscribe to service selection events. Tapped stories go to the flow listener as Article
 * objects built from parts of their ids. release does the base cleanup and also ends this class's
 * own subscriptions.
 */
package com.evsanor.pressreader.android.reading.nativeflow.flows;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.theheraldeedition.android.R;

import app.core.events.ServiceSelectedEvent;
import app.reader.android.base.data.article.Article;
import app.reader.android.base.flux.adapters.listeners.FlowListener;
import app.reader.android.core.ui.feed.listeners.FeedListener;
import com.evsanor.pressreader.android.events.RxBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import pdf.source.PdfSource;
import reader.app.core.common.data.article.ArticleItem;
import reader.app.core.common.data.events.PageEvent;
import reader.app.core.common.ui.flow.actions.Filters;
import reader.app.core.common.ui.flow.actions.FlowCallbacks;
import reader.app.core.common.ui.flow.actions.FlowCallbacksWrapper;
import reader.app.core.common.ui.flow.actions.PageEventListener;
import reader.app.core.common.ui.flow.actions.SwipeRefreshListener;
import reader.app.core.common.ui.flow.actions.TranslationListener;
import reader.app.core.common.ui.flow.list.adapter.HomeFeedAdapter;
import reader.app.core.common.ui.flow.translation.LanguageTranslationState;
import reader.app.core.common.ui.flow.translation.TranslationState;
import reader.app.core.common.ui.mode.FlowKind;

public class HomeFeedView extends FlowBlockListView implements FeedListener {

    public static final int INITIAL_POSITION = 0;
    /**
     * Replaced on every initFlow call, and disposed before replacement so subscriptions don't
     * stack up.
     */
    public Disposable feedSubscription = null;
    /**
     * Holds the page event subscription made in the constructor; release clears it.
     */
    public CompositeDisposable subscriptions = new CompositeDisposable();

    public HomeFeedView(final NativeSmartFlow view, final FlowCallbacks callbacks, PdfSource viewModelFactory, final FlowListener flowListener) {
        super(view, FlowKind.Mode.TopNews, callbacks, viewModelFactory, flowListener);
        final SwipeRefreshLayout swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshListener(this, swipeLayout));
        // Keeps the search view expanded rather than collapsed to an icon; the home icon is hidden
        // because the feed has no back action.
        this.searchView.setIconifiedByDefault(false);
        this.homeIconView.setVisibility(View.GONE);
        this.searchView.setIconifiedByDefault(false);
        this.subscriptions.add(RxBus.instance.observe(PageEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new PageEventListener(this)));
    }

    /**
     * Factory for the adapter, so a subclass can return its own HomeFeedAdapter type.
     */
    public HomeFeedAdapter createFlowAdapter(final TranslationState state, final FlowCallbacks callbacks,
                                             final PdfSource viewModelFactory, final FlowListener listener, final FlowKind.Mode flowMode,
                                             final Boolean translatable, final Runnable runnable) {
        return new HomeFeedAdapter(state, callbacks, viewModelFactory, listener, flowMode, translatable, runnable);
    }

    /**
     * Returns an anonymous subclass that adds no overrides, so the callbacks behave exactly as
     * FlowCallbacksWrapper does.
     */
    public FlowCallbacks wrapCallbacks(final FlowCallbacks callbacks) {
        return new FlowCallbacksWrapper(callbacks) {
        };
    }

    public void initFlow(String currentIssueDate) {
        // Translation is enabled and there is no reload callback; the new LanguageTranslationState
        // matches the cast in onTranslationSelected.
        HomeFeedAdapter adapter = createFlowAdapter(
                new LanguageTranslationState(null),
                wrapCallbacks(this.flowCallbacks),
                viewModelFactory, flowListener, mode, Boolean.TRUE, null);

        this.adapter = adapter;
        adapter.feedListener = this;
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setOverScrollMode(0);
        if (this.feedSubscription != null) {
            this.feedSubscription.dispose();
            this.feedSubscription = null;
        }
        // Only service selections that pass Filters.FILTER reach the listener, on the main thread.
        this.feedSubscription = RxBus.instance.observe(ServiceSelectedEvent.class).filter(Filters.FILTER).observeOn(AndroidSchedulers.mainThread()).subscribe(new TranslationListener(this));
        this.menuView.setVisibility(View.VISIBLE);
    }

    /** A tapped story opens as the screen opens an article: its issue (the id less the yyyyMMdd date) at its page. */
    @Override
    public void onArticleClicked(ArticleItem item) {
        // The page is the number after the last '-', so an id ending in "-12" gives page 12. A
        // suffix that isn't a number throws NumberFormatException.
        int page = Integer.parseInt(item.id.substring(item.id.lastIndexOf('-') + 1));
        flowListener.onArticleClicked(new Article(item.id, item.issueId.substring(0, item.issueId.length() - 8), item.issueDate, page,
                item.title, null), null);
    }

    @Override
    public void release() {
        removeOnLayoutChangeListener(this.layoutChangeListener);
        this.highlightController.release();
        this.recyclerView.setAdapter(null);
        this.disposables.clear();
        this.subscriptions.clear();
        if (feedSubscription != null) {
            feedSubscription.dispose();
            feedSubscription = null;
        }
    }

    @Override
    public int getFlowViewId() {
        return R.layout.article_flow_pullable_recycler_view;
    }
}
