/*
 * Lays a FlowBlockListView over the inherited TextView. The list holds either the
 * NativeFlowAdapter's articles for an issue or a HomeFeedView. adapter must be set before attach,
 * which builds a list only when there is one; each new list releases and replaces the previous
 * one. Taps and the last displayed row come back through the FlowCallbacks and FeedListener
 * methods, which map article ids into the issue layout. Font steps resize the inherited TextView
 * and copy the size into the list's adapter.
 */
package com.evsanor.pressreader.android.reading.nativeflow;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.reading.IssueArticleSource;
import com.evsanor.pressreader.android.reading.SmartFlowView;
import com.evsanor.pressreader.android.reading.html.ArticleViewState;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.HomeFeedView;
import com.evsanor.pressreader.android.reading.smartflow.nativeflow.adapter.NativeFlowAdapter;
import com.evsanor.pressreader.android.reading.smartflow.viewmodel.SmartFlowViewModel;

import app.reader.android.base.flux.adapters.listeners.FlowListener;
import app.reader.android.core.ui.feed.listeners.FeedListener;
import reader.app.core.common.data.article.ArticleItem;
import reader.app.core.common.ui.flow.actions.FlowCallbacks;
import reader.app.core.common.ui.mode.FlowKind;

/**
 * The text view of phones: the list of its adapter's articles (a flow list over the text), or the
 * top-news feed; its font grows and shrinks by steps.
 */
public class NativeSmartFlow extends SmartFlowView implements FlowCallbacks, FeedListener {
    public NativeFlowAdapter adapter;
    public Object layoutProvider;
    public Object fontSettings;
    public Object itemListener;
    public FlowBlockListView flowList;
    private Article lastDisplayed;

    public NativeSmartFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The top-news feed on a flow of its own, for the screen that shows it. */
    public static NativeSmartFlow homeFeed(Context context, FlowListener listener) {
        NativeSmartFlow flow = new NativeSmartFlow(context, null);
        HomeFeedView feed = new HomeFeedView(flow, flow, null, listener);
        feed.initFlow(null);
        flow.showFlowList(feed);
        return flow;
    }

    /** The issue's articles in a flow list, made again with each new adapter. */
    @Override
    public void attach(ArticleViewState.Mode mode, ViewGroup container, IssueArticleSource source, Activity activity,
            SmartFlowViewModel model) {
        super.attach(mode, container, source, activity, model);
        if (adapter != null) {
            // The adapter's feedListener points here, so row events reach this view; the title
            // comes from source, which must therefore be non-null.
            FlowBlockListView list = new FlowBlockListView(this, FlowKind.Mode.SmartFlow, this, null, null) {
            };
            list.adapter = adapter;
            adapter.feedListener = this;
            list.recyclerView.setAdapter(adapter);
            list.setTitle(source.issue.getTitle());
            showFlowList(list);
            adapter.reload();
        }
    }

    private void showFlowList(FlowBlockListView list) {
        // The previous list is released and removed first, so at most one list is ever a child.
        releaseFlowList();
        flowList = list;
        addView(list);
    }

    private void releaseFlowList() {
        if (flowList != null) {
            flowList.release();
            removeView(flowList);
            flowList = null;
        }
    }

    @Override
    public void showArticle(Article article) {
        // Cleared so getArticle reports the requested article until the list reports another one
        // as displayed.
        lastDisplayed = null;
        super.showArticle(article);
        // Every row whose id matches scrolls the list to the top, so the last match wins; null
        // checks are repeated on each pass.
        for (int i = 0; flowList != null && article != null && i < flowList.adapter.getItemCount(); i++) {
            if (article.getId().equals(flowList.adapter.getItem(i).model.getArticleId())) {
                flowList.gridLayoutManager.scrollToPositionWithOffset(i, 0);
            }
        }
        // The article opens in the adapter's article view.
        if (adapter != null) {
            adapter.open(this, article);
        }
    }

    /** A tapped row of the list opens its article in the article view. */
    @Override
    public void onArticleClicked(ArticleItem article) {
        // Maps the row's id into the issue layout, so source and its layout must be set.
        showArticle(source.issue.layout.getArticle(article.getId()));
    }

    /** The article that the list shows: the one the pages go to. */
    @Override
    public Article getArticle() {
        // The list's last displayed article takes precedence over the one set by showArticle.
        return lastDisplayed != null ? lastDisplayed : super.getArticle();
    }

    @Override
    public void setLastArticleDisplayed(FlowBlockListView view, ArticleItem article) {
        // Without a layout the report is ignored, and the previous article is kept.
        if (article != null && source != null && source.issue.layout != null) {
            lastDisplayed = source.issue.layout.getArticle(article.getId());
        }
    }

    @Override
    public void onBack() {
        goBack();
    }

    @Override
    public void destroy() {
        // The list is released before super drops the listener.
        releaseFlowList();
        super.destroy();
    }

    public void increaseFontSize() {
        // Grows by 2 sp in pixels: at a scaledDensity of 3, 54 px becomes 60 px.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() + 2 * getResources().getDisplayMetrics().scaledDensity);
        applyFontSize();
    }

    public void decreaseFontSize() {
        // Shrinks by 2 sp, but never below 8 px: 10 px at scaledDensity 3 gives max(8, 4), which
        // is 8.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(8, text.getTextSize() - 2 * getResources().getDisplayMetrics().scaledDensity));
        applyFontSize();
    }

    private void applyFontSize() {
        if (flowList != null) {
            // Copies the pixel size into the list's adapter and rebinds every row with it.
            flowList.adapter.textSize = text.getTextSize();
            flowList.adapter.notifyDataSetChanged();
        }
    }
}
