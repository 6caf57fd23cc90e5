/*
 * Finds the pages a document's filter can draw, queues their thumbnails for rendering one at a
 * time on a single shared background thread, and tracks which pages are pending or finished. Newly
 * pending pages lose their cached bitmap entry, and a refresh is posted to the slider view, while
 * each render task marks its page loaded once its image file is non-empty. The adapter and view
 * holders read the items, sections and current page kept here. The document and page filter must
 * be set before loading, or the load call does nothing.
 */
package app.pageloader;

import android.graphics.Bitmap;

import com.evsanor.pressreader.android.pageslider.PageSliderView;
import com.evsanor.theheraldeedition.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import com.evsanor.pressreader.android.di.ServiceLocator;
import androidx.collection.LruCache;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import pdf.source.PdfSource;
import app.orders.ThreadUtils;
import app.orders.document.Document;
import app.orders.model.Page;

/***************************************************************************************
 *  Loads the page thumbnails shown in the page slider and holds the slider's items
 *  and sections.
 * ************************************************************************************/
public class PageLoader {

    /**
     * Target height in pixels for rendered thumbnails, handed to every render task.
     */
    public final int thumbnailHeight = ServiceLocator.instance.context.getResources()
            .getDimensionPixelOffset(R.dimen.slider_item_image_height);

    public final CompositeDisposable disposables = new CompositeDisposable();

    /***************************************************************************************
     *  The document whose pages are shown in the slider.
     * ************************************************************************************/
    public Document document;
    public List<PageItem> items = new ArrayList<>();
    public List<PageGroup> sections = new ArrayList<>();
    public Page currentPage;
    public HashMap<Integer, List<Page>> sectionPages = new HashMap<>();

    public boolean ready;
    public boolean disposed;

    /**
     * Resolves the current page lazily from the document's current page number on first request,
     * then keeps returning the stored page until it is changed.
     */
    public Page getCurrentPage() {
        if (currentPage == null && document != null && document.pageTable != null) {
            currentPage = document.pageTable.getPage(document.currentPageNumber);
        }

        return currentPage;
    }

    public ZipFile archive;
    public PdfSource pageFilter;
    public static class CacheEntry {
        public boolean loaded, failed;
        public Bitmap bitmap;
        public Page page;
    }

    // thumbnail cache; access is synchronized on the cache itself
    public final LruCache<Page, CacheEntry> bitmapCache
            = new LruCache<>(20);

    /**
     * Page numbers whose thumbnail file was rendered non-empty; filled by the render tasks while
     * holding this set's lock.
     */
    public final HashSet<Integer> loadedPages = new HashSet<>();
    /**
     * Page numbers already passed to notifyPagesReady, so later loads skip notifying them again.
     */
    public final HashSet<Integer> pendingPages = new HashSet<>();
    public final CompositeDisposable loadDisposables = new CompositeDisposable();

    /**
     * Disposing the previous load first leaves only the latest call's render chain subscribed;
     * tasks already running see their emitter disposed and stop.
     */
    public final void loadVisiblePages() {
        loadDisposables.clear();

        try {
            if (disposed || document == null ||
                    document.pageTable == null || pageFilter == null)
                return;

            final int pageCount = document.getPageCount();

            List<Page> pages;

            // Walks every page number from 1 to the page count, keeping pages the filter can draw
            // and the page table can resolve.
            synchronized (loadedPages) {
                pages = new ArrayList<>();
                for (int i = 1; i <= pageCount; i++) {
                    if (!pageFilter.canDraw(i))
                        continue;

                    final Page p = document.pageTable.getPage(i);
                    if (p != null)
                        pages.add(p);
                }

                if (!pages.isEmpty()) {
                    synchronized (pendingPages) {
                        List<Page> toLoad = new ArrayList<>();
                        for (Page page : pages) {
                            if (pendingPages.contains(page.number))
                                continue;

                            pendingPages.add(page.number);
                            toLoad.add(page);
                        }

                        notifyPagesReady(toLoad);
                    }
                }

                //drop the pages whose thumbnails are already loaded
                synchronized (loadedPages) {
                    // Removing in place without advancing the index lets the next page shift into
                    // the same slot.
                    for (int i = 0; i < pages.size(); ) {
                        final Page p = pages.get(i);

                        if (loadedPages.contains(p.number)) {
                            pages.remove(i);
                        } else {
                            i++;
                        }
                    }

                    if (pages.isEmpty())
                        return;

                    // Every page is shifted by one second and then rendered through its own
                    // Single; since the scheduler has one thread, renders run one after another,
                    // and errors go to the default error consumer.
                    loadDisposables.add(Observable.fromIterable(pages).delay(1L, TimeUnit.SECONDS, loadScheduler).flatMapSingle(
                            new Function<Page, Single<Page>>() {
                                @Override
                                public Single<Page> apply(Page page) throws Exception {
                                    return Single.create(new PageRenderTask(PageLoader.this, page, pageFilter));
                                }
                            }, false)
                            .subscribeOn(loadScheduler)
                            .subscribe(Functions.emptyConsumer(), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One worker thread with an unbounded queue, shared by all loader instances, so thumbnail
     * rendering is serialized across them.
     */
    public static final Scheduler loadScheduler = Schedulers.from(
            new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(), new ThreadUtils.NamedThreadFactory("PageSliderController")));

    /**
     * Drops the cached bitmap entry of each given page and, for pages that had one, posts a
     * refresh task to the slider's page view, which runs it on the UI thread; pages with no cache
     * entry need no refresh.
     */
    public final void notifyPagesReady(List<Page> pages) {
        if (pages.isEmpty())
            return;

        final List<Page> pagesToLoad = new ArrayList<>();
        synchronized (bitmapCache) {
            for (Page page : pages) {
                final CacheEntry entry = bitmapCache.remove(page);
                if (entry != null) {
                    pagesToLoad.add(page);
                }
            }
        }

        if (!pagesToLoad.isEmpty()) {
            // Assumes this loader is the slider's own loader subclass, which exposes the slider
            // view.
            PageSliderView.SliderPageLoader controller = (PageSliderView.SliderPageLoader) this;
            controller.slider.pagesView.post(new PageRefreshTask(controller, pagesToLoad));
        }
    }

    /***************************************************************************************
     *  Returns the first and last page number of the section holding the page, a single
     *  number if both are the same, or null if no section holds it.
     * ************************************************************************************/
    public int[] getSectionRange(Page page) {
        List<Page> pages = null;
        if (page != null && sectionPages != null) {
            for (List<Page> sectionRange : sectionPages.values()) {
                if (sectionRange.contains(page)) {
                    pages = sectionRange;
                    break;
                }
            }
        }
        if (pages == null || pages.isEmpty())
            return null;

        // Example: a section of pages 4, 5, 6 gives {4, 6}; a section holding only page 7 gives
        // {7}. Taking min and max keeps the result ascending even if the list runs backwards.
        final int firstValue = pages.get(0).number;
        final int lastValue = pages.size() > 1 ? pages.get(pages.size() - 1).number : firstValue;
        final int leftPage = Math.min(firstValue, lastValue);
        final int rightPage = Math.max(firstValue, lastValue);

        if (leftPage == rightPage) {
            return new int[]{leftPage};
        } else {
            return new int[]{leftPage, rightPage};
        }
    }

    /**
     * Returns the first section in list order whose range covers the page, or null.
     */
    public PageGroup findSection(Page page) {
        if (page == null)
            return null;
        for (PageGroup section : sections) {
            if (section.containsPage(page))
                return section;
        }
        return null;
    }

    /**
     * A null page clears the stored page without telling the document.
     */
    public void setCurrentPage(Page page) {
        if (page == null) {
            currentPage = null;
            return;
        }

        // Reading the old page through the getter resolves it from the document first, so the
        // document is told only when the page number really changes.
        final Page old = getCurrentPage();

        currentPage = page;

        if (old == null || old.number != page.number) {
            document.setCurrentPage(page.number);
        }
    }

    /**
     * Runs ZipFileLoader on the io scheduler and hands its result to ZipFileConsumer on the main
     * thread; the caller owns the returned disposable.
     */
    public final Disposable subscribeLoading() {
        return Single.create(new ZipFileLoader(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZipFileConsumer(this), Functions.ERROR_CONSUMER);
    }
}
