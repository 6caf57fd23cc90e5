/*
 * Builds a horizontal strip of page spreads for an issue and keeps it in line with the current
 * page. setIssue retires the old SliderPageLoader and fills a new one with spread items and
 * section groups from the issue's PageTable. It then attaches an Adapter and posts redraw and
 * layout tasks. That loader is the shared state that PageObserver, the touch listeners and the
 * posted tasks all reach through the slider. A tap goes from Adapter to onPageClick, which sets
 * the loader's current page and posts a PageIndexNotifier with the page number. onPause clears the
 * subscriptions and onResume adds them back once an issue is set.
 */
package com.evsanor.pressreader.android.pageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.theheraldeedition.android.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.orders.document.Document;
import app.orders.model.Page;
import app.orders.model.PageTable;
import app.pageloader.PageGroup;
import app.pageloader.PageIndexNotifier;
import app.pageloader.PageItem;
import app.pageloader.PageLoader;
import app.pageloader.PageSliderAdapter;
import app.pageloader.PageSliderLayoutTask;
import app.pageloader.PageSliderRedrawTask;
import app.pageloader.PageSliderSettleTask;
import app.pageloader.PageSliderTouchRecorder;
import app.pageloader.PageSliderTouchTracker;
import app.pageloader.PageSliderUpdater;
import app.pageloader.PageViewHolder;
import app.util.io.FileUtils;
import pdf.source.PdfSource;

/**
 * The strip of page thumbnails of the reading screen: spreads of the issue's pages, the
 * sections marked over them. A tap on a page reports it to pageSelectionListener.
 */
public class PageSliderView extends FrameLayout {
    public interface PageListener {
        void onPageSelected(int page);
    }

    /**
     * Whether the slider is open; setOpened keeps it equal to the view's visibility, VISIBLE or
     * GONE.
     */
    public static class State {
        public boolean opened;
    }

    /** Loads the thumbnails of the slider's issue. */
    public static class SliderPageLoader extends PageLoader {
        /**
         * Back reference used by the loader's work to reach the strip it feeds.
         */
        public final PageSliderView slider;

        public SliderPageLoader(PageSliderView slider) {
            this.slider = slider;
        }
    }

    /** Refreshes the pages when the strip comes to rest. */
    public static class PageObserver extends RecyclerView.OnScrollListener {
        public final PageSliderView slider;

        public PageObserver(PageSliderView slider) {
            this.slider = slider;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Reacts only when scrolling stops, not on every scroll frame, so a fling triggers one
            // update at its end; the updater is posted and runs after this callback returns.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                slider.post(new PageSliderUpdater(this));
            }
        }
    }

    public final State state = new State();
    public PageListener pageSelectionListener;
    /**
     * Not final because setIssue replaces it; code still holding an earlier loader sees it marked
     * disposed.
     */
    public SliderPageLoader loader = new SliderPageLoader(this);
    public final RecyclerView recyclerView;
    /** The view that took the last touch: the strip or the slider around it. */
    public View activeView;
    public final View container;
    public final View pagesView;

    public PageSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.slider_bg);
        recyclerView = new RecyclerView(context);
        // Always left to right and never reversed; right-to-left issues get their order by
        // reversing the items in addItems instead.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container = this;
        pagesView = recyclerView;
        // The strip starts as the active view, so applyActiveView scrolls to the current page
        // until a touch listener sets another view here.
        activeView = recyclerView;
        recyclerView.setOnTouchListener(new PageSliderTouchTracker(this));
        setOnTouchListener(new PageSliderTouchRecorder(this));
        recyclerView.addOnScrollListener(new PageObserver(this));
    }

    /** Shows the pages of the issue, from its current page. */
    public void setIssue(Document issue) {
        // The old loader is marked disposed before its subscriptions are cleared, so isReady turns
        // false at once for anything still holding it; its archive is closed without surfacing
        // errors.
        loader.disposed = true;
        loader.disposables.clear();
        loader.loadDisposables.clear();
        FileUtils.closeQuietly(loader.archive);
        loader = new SliderPageLoader(this);
        // The table is loaded once and cached on the document; if loading yields null the strip
        // still gets an adapter, but with no items or sections.
        if (issue.pageTable == null) {
            issue.pageTable = PageTable.load(issue);
        }
        loader.document = issue;
        loader.pageFilter = new PdfSource(issue, true);
        PageTable table = issue.pageTable;
        if (table != null) {
            addItems(table);
            addSections(table);
        }
        // The adapter is set only after the items exist, so its first bind already sees the full
        // list.
        recyclerView.setAdapter(new Adapter(getContext(), loader));
        loader.disposables.add(loader.subscribeLoading());
        // Both tasks are posted, so they run on a later turn of the main thread, after the new
        // adapter has been attached.
        post(new PageSliderRedrawTask(this));
        post(new PageSliderLayoutTask(this));
    }

    /** Spreads: the first page alone, then pairs; right to left, each pair and their order reversed. */
    private void addItems(PageTable table) {
        // The index steps by 1 after the cover, then by 2: with 5 pages it visits 0, 1 and 3,
        // giving [1], [2,3] and [4,5]. With 4 pages the last spread is page 4 alone, because
        // getPage(5) is null.
        for (int i = 0; i < table.pages.size(); i += i == 0 ? 1 : 2) {
            PageItem item = new PageItem();
            Page first = table.pages.get(i);
            Page second = i == 0 ? null : table.getPage(first.number + 1);
            // Left to right puts the lower-numbered page on the left; right to left puts it on the
            // right.
            item.leftPage = table.rightToLeft ? second : first;
            item.rightPage = table.rightToLeft ? first : second;
            // The cover has no partner: it sits on the right in left-to-right issues and on the
            // left in right-to-left ones.
            if (i == 0) {
                item.leftPage = table.rightToLeft ? first : null;
                item.rightPage = table.rightToLeft ? null : first;
            }
            loader.items.add(item);
        }
        if (table.rightToLeft) {
            // Reversing puts the cover last, so right-to-left reading moves leftward: items
            // [1],[2|3],[4|5] become [5|4],[3|2],[1].
            Collections.reverse(loader.items);
        }
    }

    /** The layout's sections: their pages (reversed right to left) and their groups. */
    private void addSections(PageTable table) {
        for (int i = 0; i < table.sections.length(); i++) {
            JSONObject section = table.sections.optJSONObject(i);
            List<Page> pages = new ArrayList<>();
            // The range is inclusive from "first" to "last", and page numbers absent from the
            // table are skipped; if last is below first, the loop never runs.
            for (int n = section.optInt("first"); n <= section.optInt("last"); n++) {
                if (table.getPage(n) != null) {
                    pages.add(table.getPage(n));
                }
            }
            // Empty sections get no entry at all, and sectionPages is keyed by the section's
            // position in the JSON, so its keys can have gaps.
            if (pages.isEmpty()) {
                continue;
            }
            if (table.rightToLeft) {
                Collections.reverse(pages);
            }
            loader.sectionPages.put(i, pages);
            // The group starts at the page numbered "first", not at the list's first element,
            // which after right-to-left reversal is the section's last page.
            Page first = table.getPage(section.optInt("first"));
            loader.sections.add(new PageGroup(first, loader.getSectionRange(first)));
        }
    }

    public void setOpened(boolean opened) {
        state.opened = opened;
        setVisibility(opened ? VISIBLE : GONE);
        if (opened) {
            update();
            // Posted after update has queued its redraw task, so the settle task runs after the
            // redraw in the main thread's queue order.
            post(new PageSliderSettleTask(this));
        }
    }

    /** Redraws the pages, on the next turn of the main thread, from the page that the reader is on (the issue's). */
    public void update() {
        loader.setCurrentPage(null);
        post(new PageSliderRedrawTask(this));
    }

    public boolean isReady() {
        // All three must hold: an adapter attached, an issue set, and a loader that setIssue has
        // not retired.
        return recyclerView.getAdapter() != null && loader.document != null && !loader.disposed;
    }

    /** Loads the thumbnails due and binds the pages again. */
    public void refreshPages() {
        // Thumbnail loading is started before the rebind, so the rows bind again with the loads
        // already requested.
        loader.loadVisiblePages();
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /** Scrolls the strip to the current page. */
    public void updateLayout() {
        PageSliderAdapter adapter = (PageSliderAdapter) recyclerView.getAdapter();
        // The index is -1 when there is no adapter or the page is not in it, and then the strip
        // does not move.
        int index = adapter != null ? adapter.indexOfPage(loader.getCurrentPage()) : -1;
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        }
    }

    /** The strip follows the current page unless the last touch was outside it. */
    public void applyActiveView() {
        // Identity comparison: the strip follows the page only while it is the view that took the
        // last touch.
        if (activeView == recyclerView) {
            updateLayout();
        }
    }

    public void onPause() {
        // Only the subscriptions are cleared; the loader and its document stay, so onResume can
        // subscribe again.
        loader.disposables.clear();
        loader.loadDisposables.clear();
    }

    public void onResume() {
        // Before the first setIssue there is no document, so there is nothing to reload.
        if (loader.document != null) {
            loader.disposables.add(loader.subscribeLoading());
            update();
        }
    }

    /** The holder of a spread; the compact slider's shows page labels. */
    protected PageViewHolder createHolder(View view) {
        return new PageViewHolder(view);
    }

    /** Makes the page the current one and reports it. */
    public void onPageClick(PageSliderPageView pageView) {
        // A cover spread has one empty side, and a tap there is ignored.
        if (pageView.page == null) {
            return;
        }
        loader.setCurrentPage(pageView.page);
        // The listener is notified on a later main-thread turn; the refresh runs now, and the
        // settle task runs after the notification.
        post(new PageIndexNotifier(this, pageView.page.number));
        refreshPages();
        post(new PageSliderSettleTask(this));
    }

    private class Adapter extends PageSliderAdapter {
        Adapter(Context context, PageLoader loader) {
            super(context, loader);
        }

        @Override
        public PageViewHolder createViewHolder() {
            // Inflated without a parent, so the layout's root size parameters are not applied from
            // one here.
            return createHolder(LayoutInflater.from(getContext()).inflate(R.layout.page_slider_pages, null));
        }

        @Override
        public void onPageClick(PageSliderPageView pageView) {
            // Forwards to the outer view, so a subclass that overrides onPageClick also handles
            // the Adapter's taps.
            PageSliderView.this.onPageClick(pageView);
        }
    }
}
