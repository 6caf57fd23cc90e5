/*
 * Posted to the slider's container by ZipFileConsumer after failed pages are evicted from the
 * cache. For each page the adapter still holds, it finds the on-screen view holder and reloads
 * whichever side shows that page, but only while that side shows a placeholder. Pages whose holder
 * is off screen are skipped, because findViewHolderForAdapterPosition returns null for them.
 * notifyDataSetChanged then runs once for the whole pass.
 */
package app.pageloader;

import androidx.recyclerview.widget.RecyclerView;

import app.orders.model.Page;
import com.evsanor.pressreader.android.pageslider.PageSliderPageView;
import com.evsanor.pressreader.android.pageslider.PageSliderView;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class PageRefreshTask implements Runnable {
    public final PageSliderView.SliderPageLoader holder;
    public final List pages;


    public PageRefreshTask(PageSliderView.SliderPageLoader pageLoader, List pages) {
        holder = pageLoader;
        this.pages = pages;
    }

    @Override
    public final void run() {
        PageSliderView pageSliderView = holder.slider;
        // When the slider is not ready, the task does nothing and does not post itself again.
        if (pageSliderView.isReady()) {
            PageSliderAdapter adapter = (PageSliderAdapter) holder.slider.recyclerView.getAdapter();
            RecyclerView recyclerView = holder.slider.recyclerView;
            // A RecyclerView without an adapter makes this throw and ends the task before any
            // reload.
            Objects.requireNonNull(adapter);
            Iterator it = pages.iterator();
            while (it.hasNext()) {
                Page page = (Page) it.next();
                int indexOfPage = adapter.indexOfPage(page);
                // -1 means the adapter no longer holds this page.
                if (indexOfPage != -1) {
                    PageViewHolder pageViewHolder = (PageViewHolder) recyclerView.findViewHolderForAdapterPosition(indexOfPage);
                    if (pageViewHolder != null) {
                        // A holder can show a spread of two pages, so each page is checked against
                        // both sides. For example, with pages 4 and 5 on screen, a refresh for
                        // page 5 reloads only the right side.
                        if (page.equals(pageViewHolder.item.leftPage)) {
                            PageSliderPageView leftPage = pageViewHolder.leftPage;
                            if (leftPage.placeholderShown) {
                                leftPage.reload(true, true);
                            }
                        }
                        if (page.equals(pageViewHolder.item.rightPage)) {
                            PageSliderPageView rightPage = pageViewHolder.rightPage;
                            if (rightPage.placeholderShown) {
                                rightPage.reload(true, true);
                            }
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
