/*
 * Renders one page thumbnail into the document's page image file when that file is still empty, as
 * a Single the loader subscribes to on its render thread. Unless disposed, the Single succeeds
 * with the page even when rendering fails, and it records the page in the loader's loaded set only
 * if the file ended up non-empty.
 */
package app.pageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ep.odyssey.PdfDocument;

import java.io.File;

import app.orders.document.Document;
import app.orders.model.Page;
import app.orders.render.PdfPageRenderer;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import pdf.source.PdfSource;

public class PageRenderTask implements SingleOnSubscribe<Page> {

    public final Page page;
    public final PageLoader loader;
    public final PdfSource filter;

    public PageRenderTask(PageLoader controller, Page page, PdfSource filter) {
        this.loader = controller;
        this.page = page;
        this.filter = filter;
    }

    @Override
    public void subscribe(final SingleEmitter<Page> e) throws Exception {
        File file = null;
        try {
            // A file that already has content counts as done and skips rendering.
            file = page.source.getDocument().getPageImageFile(true, page.number, 0, loader.thumbnailHeight);
            if (!e.isDisposed() && file.length() == 0) {

                final Document doc = page.source.getDocument();

                if (filter.canDraw(page.number)) {
                    final PdfDocument pdfPage = filter.getDocument(page.number);
                    if (pdfPage != null) {
                        final PdfPageRenderer.RenderOptions options = new PdfPageRenderer.RenderOptions();
                        options.useDocument = true;
                        options.document = pdfPage;
                        options.bitmapOptions = new BitmapFactory.Options();
                        // Uses the 16-bit RGB_565 format, which has no alpha channel, for the
                        // thumbnail bitmap.
                        options.bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                        if (!e.isDisposed()) {
                            PdfPageRenderer.render(file, doc, page.number, null,
                                    0, loader.thumbnailHeight, options);

                            // When the first render leaves the file empty, the task waits about
                            // three seconds in one-millisecond sleeps, stopping early on disposal,
                            // then renders once more.
                            if (file.length() == 0) {
                                //wait up to three seconds, then try once more
                                boolean complete = true;
                                try {
                                    final long end = 3000;
                                    int timeout = 1;
                                    long elapsed = 0;
                                    while (elapsed < end && !e.isDisposed()) {
                                        Thread.sleep(timeout);
                                        elapsed += timeout;
                                    }
                                } catch (Throwable e2) {
                                    complete = false;
                                }

                                // Returning here still runs the finally block, so after an
                                // interrupted wait the page is still emitted unless the emitter
                                // was disposed.
                                if (!complete || e.isDisposed()) {
                                    return;
                                }
                                PdfPageRenderer.render(file, doc, page.number, null,
                                        0, loader.thumbnailHeight, options);
                            }

                            // Once this file has content, the other cached image file for the same
                            // page and height is removed.
                            if (file.length() > 0) {
                                File cachedFile = doc.getPageImageFile(false, page.number, 0, loader.thumbnailHeight);
                                if (cachedFile.exists())
                                    cachedFile.delete();
                            }
                        }
                    }
                }
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            // A disposed emitter gets nothing; otherwise success is sent even after an exception,
            // so one failed page does not end the loader's stream.
            if (!e.isDisposed()) {
                if (file != null && file.length() > 0) {
                    synchronized (loader.loadedPages) {
                        loader.loadedPages.add(page.number);
                    }
                }
                e.onSuccess(page);
            }
        }
    }

}
