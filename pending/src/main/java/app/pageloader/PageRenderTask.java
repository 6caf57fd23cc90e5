package app.pageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ep.odyssey.PdfDocument;

import java.io.File;

import app.orders.document.Document;
import app.orders.model.Page;
import app.orders.render.PdfPageRenderer;

import m1.b.w;
import m1.b.y;

public class PageRenderTask implements y<Page> {

    public final Page page;
    public final PageLoader loader;
    public final l1.a.a filter;

    public PageRenderTask(PageLoader controller, Page page, l1.a.a filter) {
        this.loader = controller;
        this.page = page;
        this.filter = filter;
    }

    @Override
    public void a(final w<Page> e) throws Exception {
        File file = null;
        try {
            file = page.source.getDocument().getPageImageFile(true, page.number, 0, loader.thumbnailHeight);
            // File.length() is 0 for a missing file too, so a render happens only when no usable
            // thumbnail exists and the task is still live.
            if (!((m1.b.e0.e.f.b.a<Page>) e).isDisposed() && file.length() == 0) {

                final Document doc = page.source.getDocument();

                if (filter.g(page.number)) {
                    final PdfDocument pdfPage = filter.c(page.number);
                    if (pdfPage != null) {
                        final PdfPageRenderer.RenderOptions options = new PdfPageRenderer.RenderOptions();
                        options.useDocument = true;
                        options.document = pdfPage;
                        options.bitmapOptions = new BitmapFactory.Options();
                        options.bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                        if (!((m1.b.e0.e.f.b.a<Page>) e).isDisposed()) {
                            PdfPageRenderer.render(file, doc, page.number, null,
                                    0, loader.thumbnailHeight, options);

                            // Polls in 1 ms steps, about 3000 steps in all. A dispose or an
                            // interrupt ends the wait and skips the second render.
                            if (file.length() == 0) {
                                //wait up to three seconds, then try once more
                                boolean complete = true;
                                try {
                                    final long end = 3000;
                                    int timeout = 1;
                                    long elapsed = 0;
                                    while (elapsed < end && !((m1.b.e0.e.f.b.a<Page>) e).isDisposed()) {
                                        Thread.sleep(timeout);
                                        elapsed += timeout;
                                    }
                                } catch (Throwable e2) {
                                    complete = false;
                                }

                                if (!complete || ((m1.b.e0.e.f.b.a<Page>) e).isDisposed()) {
                                    return;
                                }
                                PdfPageRenderer.render(file, doc, page.number, null,
                                        0, loader.thumbnailHeight, options);
                            }

                            // Once a rendered file has content, the file returned for the false
                            // flag at the same page and height is deleted.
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
            // Runs on every outcome, including a caught exception or the early return above. A
            // page counts as loaded only when its file has content, so an empty result is tried
            // again on a later loadVisiblePages call.
            if (!((m1.b.e0.e.f.b.a<Page>) e).isDisposed()) {
                if (file != null && file.length() > 0) {
                    synchronized (loader.loadedPages) {
                        loader.loadedPages.add(page.number);
                    }
                }
                ((m1.b.e0.e.f.b.a<Page>) e).b(page);
            }
        }
    }

}
