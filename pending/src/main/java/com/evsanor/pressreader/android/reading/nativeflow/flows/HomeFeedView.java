package com.evsanor.pressreader.android.reading.nativeflow.flows;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.theheraldeedition.android.R;

import reader.app.core.common.bus.EventBus;
import reader.app.core.common.data.events.PageEvent;
import reader.app.core.common.data.events.ServiceSelectedEvent;
import reader.app.core.common.ui.flow.actions.Filters;
import reader.app.core.common.ui.flow.actions.FlowCallbacks;
import reader.app.core.common.ui.flow.actions.FlowCallbacksWrapper;
import reader.app.core.common.ui.flow.actions.PageEventListener;
import reader.app.core.common.ui.flow.actions.SwipeRefreshListener;
import reader.app.core.common.ui.flow.actions.TranslationListener;
import reader.app.core.common.ui.flow.list.FlowListener;
import reader.app.core.common.ui.flow.list.adapter.HomeFeedAdapter;
import reader.app.core.common.ui.flow.translation.LanguageTranslationState;
import reader.app.core.common.ui.flow.translation.TranslationState;
import reader.app.core.common.ui.mode.FlowKind;

/**
 * The top news feed: always TopNews mode, with pull-to-refresh and an adapter that supports
 * translation.
 */
public class HomeFeedView extends FlowBlockListView {

    public static final int INITIAL_POSITION = 0;
    public m1.b.c0.b feedSubscription = null;
    public m1.b.c0.a subscriptions = new m1.b.c0.a();

    public HomeFeedView(final NativeSmartFlow view, final FlowCallbacks callbacks, l1.a.a viewModelFactory, final FlowListener flowListener) {
        // TopNews mode makes the base class add TopNewsScrollListener and report top news ids
        // after scrolling.
        super(view, FlowKind.Mode.TopNews, callbacks, viewModelFactory, flowListener);
        final SwipeRefreshLayout swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshListener(this, swipeLayout));
        this.searchView.setIconifiedByDefault(false);
        this.homeIconView.setVisibility(View.GONE);
        this.searchView.setIconifiedByDefault(false);
        this.subscriptions.c(EventBus.instance.eventsOf(PageEvent.class).j(m1.b.b0.a.a.a()).l(new PageEventListener(this)));
    }

    public HomeFeedAdapter createFlowAdapter(final TranslationState state, final FlowCallbacks callbacks,
                                             final l1.a.a viewModelFactory, final FlowListener listener, final FlowKind.Mode flowMode,
                                             final Boolean translatable, final Runnable runnable) {
        return new HomeFeedAdapter(state, callbacks, viewModelFactory, listener, flowMode, translatable, runnable);
    }

    public FlowCallbacks wrapCallbacks(final FlowCallbacks callbacks) {
        return new FlowCallbacksWrapper(callbacks) {
        };
    }

    public void initFlow(String currentIssueDate) {
        // The LanguageTranslationState given here is the type that onTranslationSelected casts to.
        HomeFeedAdapter adapter = createFlowAdapter(
                new LanguageTranslationState(null),
                wrapCallbacks(this.flowCallbacks),
                viewModelFactory, flowListener, mode, Boolean.TRUE, null);

        this.adapter = adapter;
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setOverScrollMode(0);
        // Any earlier subscription is disposed first, so calling initFlow again does not stack
        // listeners.
        if (this.feedSubscription != null) {
            this.feedSubscription.dispose();
            this.feedSubscription = null;
        }
        // Kept apart from disposables so it can be replaced on each initFlow call.
        this.feedSubscription = EventBus.instance.eventsOf(ServiceSelectedEvent.class).g(Filters.FILTER).j(m1.b.b0.a.a.a()).l(new TranslationListener(this));
        this.menuView.setVisibility(0);
    }

    @Override
    public void release() {
        removeOnLayoutChangeListener(this.layoutChangeListener);
        this.highlightController.release();
        this.recyclerView.setAdapter(null);
        this.disposables.d();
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
