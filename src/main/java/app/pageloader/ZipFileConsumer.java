/*
 * Receives a newly opened page archive for PageLoader. It closes the previous archive, installs
 * the new one, and evicts each cache entry marked failed so those pages are rendered again. When
 * at least one page was evicted, a PageRefreshTask is posted to the slider's container to reload
 * placeholders on screen. In that case the owner must be a PageSliderView.SliderPageLoader, or the
 * cast throws.
 */
package app.pageloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.ZipFile;

import app.orders.model.Page;
import app.util.io.FileUtils;
import com.evsanor.pressreader.android.pageslider.PageSliderView;
import io.reactivex.functions.Consumer;

public final class ZipFileConsumer implements Consumer<ZipFile> {
    public final PageLoader owner;

    public ZipFileConsumer(PageLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(ZipFile zipFile) {
        FileUtils.closeQuietly(owner.archive);
        owner.archive = zipFile;
        ArrayList arrayList = new ArrayList();
        // pages that failed to render before are dropped from the cache and redrawn
        synchronized (owner.bitmapCache) {
            androidx.collection.LruCache<Page, PageLoader.CacheEntry> map = owner.bitmapCache;
            // snapshot returns a copy in access order, so entries can be removed from the cache
            // inside this loop.
            Iterator it = new LinkedHashMap<>(map.snapshot()).values().iterator();
            while (it.hasNext()) {
                PageLoader.CacheEntry cacheEntry = (PageLoader.CacheEntry) it.next();
                if (cacheEntry.failed) {
                    Page page = cacheEntry.page;
                    arrayList.add(page);
                    owner.bitmapCache.remove(page);
                }
            }
        }

        if (!arrayList.isEmpty()) {
            PageSliderView.SliderPageLoader sliderPageLoader = (PageSliderView.SliderPageLoader) owner;
            final PageRefreshTask refreshTask = new PageRefreshTask(sliderPageLoader, arrayList);
            // Posting to the container view runs the refresh later on the UI thread.
            sliderPageLoader.slider.container.post(refreshTask);
        }
    }
}
