/*
 * Produces one page bitmap for PageLoader when subscribed as a Single. It first tries to decode an
 * image file from disk, then renders the page with PdfPageRenderer using the owner's open archive,
 * and finally falls back to a white placeholder. Disposal is checked between each costly step and
 * stops the work without emitting. Exceptions are logged, and the entry built so far is still
 * emitted. A non-null bitmap is stored in the owner's bitmapCache under its lock before onSuccess.
 */
package app.pageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.util.zip.ZipFile;

import app.orders.model.Page;
import app.orders.model.PageSize;
import app.orders.render.PdfPageRenderer;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import pages.filter.PageFilter;

public class PageBitmapLoader implements SingleOnSubscribe<PageLoader.CacheEntry> {
    public final PageLoader owner;
    public final Page page;
    public final int size;

    public PageBitmapLoader(PageLoader pageLoader, Page page, int size) {
        owner = pageLoader;
        this.page = page;
        this.size = size;
    }

    @Override
    public void subscribe(SingleEmitter<PageLoader.CacheEntry> emitter) throws Exception {
        Bitmap bitmap = null;

        PageLoader.CacheEntry cacheEntry = new PageLoader.CacheEntry();
        cacheEntry.page = this.page;
        SingleEmitter<PageLoader.CacheEntry> it = emitter;
        try {
            boolean fromDisk;
            PdfPageRenderer.RenderOptions renderOptions = new PdfPageRenderer.RenderOptions();
            renderOptions.useDocument = true;

            ZipFile archive = owner.archive;
            // Only the file names are compared, not full paths.
            if (archive != null) {
                File archiveFile = new File(archive.getName());
                if (owner.document.getHiResArchive().getName().equals(archiveFile.getName())) {
                    renderOptions.bitmapOptions.inSampleSize = 0;
                }
            }

            if (it.isDisposed()) {
                return;
            }

            File pageFile = owner.document.getPageImageFile(true, page.number, 0, size);
            if (it.isDisposed()) {
                return;
            }

            // A file that exists but is empty counts as missing. A decode failure is swallowed and
            // leaves bitmap null, so rendering below takes over, but fromDisk stays true.
            if (pageFile.exists() && pageFile.length() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    bitmap = BitmapFactory.decodeFile(pageFile.getAbsolutePath(), options);
                } catch (Throwable th) {
                }
                fromDisk = true;
            } else {
                pageFile = owner.document.getPageImageFile(false, page.number, 0, size);
                fromDisk = false;
            }
            if (it.isDisposed()) {
                return;
            }
            if (bitmap == null) {
                // The renderer gets pageFile. That is the first-path file when its decode failed,
                // and the second-path file when the first was missing.
                bitmap = PdfPageRenderer.renderPage(pageFile, owner.document, page.number, archive, 0, size, renderOptions);
            }

            if (it.isDisposed()) {
                return;
            }

            // white placeholder with the page's aspect ratio
            if (bitmap == null) {
                PageSize pageSize = page.size;
                int width = (int) (pageSize.width * size * 1.0F / pageSize.height);
                int height = size;
                // The width keeps the page's aspect ratio at the requested height. For example, a
                // 600 by 800 page with size 1000 gives a 750 by 1000 bitmap.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                new Canvas(bitmap).drawColor(-1);
                // ZipFileConsumer later drops entries marked failed and redraws those pages once a
                // new archive arrives.
                cacheEntry.failed = true;
            }

            if (it.isDisposed()) {
                return;
            }

            PageFilter pageFilter = owner.pageFilter;
            cacheEntry.bitmap = bitmap;
            // loaded is true when the bitmap was not read from disk and a filter exists, or when
            // the placeholder was used. It is then forced false for a real bitmap whose page
            // number the filter contains. For example, rendered page 5 with 5 in the filter ends
            // false, and rendered page 6 not in it ends true.
            cacheEntry.loaded = !fromDisk && pageFilter != null;

            cacheEntry.loaded = cacheEntry.loaded || cacheEntry.failed;

            if (!(pageFilter == null || cacheEntry.failed || !pageFilter.contains(page.number))) {
                cacheEntry.loaded = false;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // A disposed subscriber gets nothing and nothing is cached. Otherwise onSuccess runs
            // even when an exception left the bitmap null, and such an entry is not cached.
            if (!it.isDisposed()) {
                if (cacheEntry.bitmap != null) {
                    // ZipFileConsumer iterates and removes entries under this same lock.
                    synchronized (owner.bitmapCache) {
                        owner.bitmapCache.put(page, cacheEntry);
                    }
                }

                it.onSuccess(cacheEntry);
            }
        }


    }
}
