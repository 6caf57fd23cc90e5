/*
 * Produces page bitmaps at a requested height and caches each one in a PNG file. renderPage first
 * decodes the cached file. If that fails and useDocument is set, it draws the page from the
 * PdfDocument, or else scales the page's PNG from the archive, then saves the result for the next
 * call. decodeSize predicts the size from the layout without decoding anything.
 */
package app.orders.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.orders.document.Document;
import app.orders.model.Page;
import ep.odyssey.PdfDocument;

/** Draws an issue's pages at a height and keeps each drawing in a file. */
public final class PdfPageRenderer {
    /**
     * bitmapOptions applies to every decode, and its inPreferredConfig, when set, also to pages
     * drawn from the document.
     */
    public static class RenderOptions {
        /** The page is drawn when its file is missing: from the PDF document when one is given, else from the page archive. */
        public boolean useDocument;
        public PdfDocument document;
        public BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    }

    private PdfPageRenderer() {
    }

    /** The page's size at the height, as the layout gives it, in the fields BitmapFactory fills. */
    public static BitmapFactory.Options decodeSize(Document document, int page, int variant, int height) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        Page p = document.pageTable != null ? document.pageTable.getPage(page) : null;
        // Without a page table, a page, or a positive height, outWidth and outHeight stay 0.
        if (p != null && p.size.height > 0) {
            // A page 1000 wide and 1500 high at height 300 gives 1000 × 300 / 1500 = 200;
            // multiplying before dividing keeps the integer result from losing its precision.
            size.outWidth = p.size.width * height / p.size.height;
            size.outHeight = height;
        }
        return size;
    }

    /** The page at the height, from its file or drawn into it; null when it can't be had. */
    public static Bitmap renderPage(File file, Document document, int page, ZipFile archive, int variant, int height,
                                    RenderOptions options) {
        try {
            // length is 0 for a missing file, so only an existing, non-empty file is decoded; a
            // file that fails to decode is drawn again below.
            if (file.length() > 0) {
                try (InputStream in = new FileInputStream(file)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options.bitmapOptions);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }
            if (!options.useDocument) {
                return null;
            }
            Bitmap bitmap = null;
            if (options.document != null) {
                // The width keeps the page's proportions at the requested height, by the same
                // arithmetic as decodeSize.
                int width = options.document.getPageWidth(page) * height / options.document.getPageHeight(page);
                Bitmap.Config config = options.bitmapOptions.inPreferredConfig;
                bitmap = Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
                options.document.drawPage(page, bitmap);
            } else if (archive != null) {
                // Archive entries are named by page number, such as 3.png.
                ZipEntry entry = archive.getEntry(page + ".png");
                if (entry != null) {
                    try (InputStream in = archive.getInputStream(entry)) {
                        Bitmap image = BitmapFactory.decodeStream(in, null, options.bitmapOptions);
                        if (image != null) {
                            // Scales the decoded image to the height and keeps its proportions
                            // with the same integer arithmetic.
                            bitmap = Bitmap.createScaledBitmap(image, image.getWidth() * height / image.getHeight(), height, true);
                        }
                    }
                }
            }
            if (bitmap != null) {
                save(bitmap, file);
            }
            return bitmap;
        } catch (Exception e) {
            // Any failure, including a decode or draw error, ends in null rather than an
            // exception.
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap render(File file, Document document, int page, ZipFile archive, int variant, int height,
                                RenderOptions options) {
        return renderPage(file, document, page, archive, variant, height, options);
    }

    /** Writes through a temporary file, so that the file is either whole or missing. */
    private static void save(Bitmap bitmap, File file) throws Exception {
        // The parent folder may not exist yet for the first image.
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (!temp.renameTo(file)) {
            // If the move fails, the temporary file is removed and the image stays uncached, so
            // the next call draws it again.
            temp.delete();
        }
    }
}
