package pdf.source;

import java.io.IOException;

import app.orders.document.Document;
import ep.odyssey.PdfDocument;
import pages.filter.PageFilter;

/** The PDF: the pages that it can draw, and the document that draws them. */
public class PdfSource extends PageFilter {
    public final Document document;
    /** One PdfDocument serves every call, rather than one opened for each. */
    public final boolean keepOpen;
    private PdfDocument pdf;

    public PdfSource(Document document, Boolean keepOpen) {
        super(document.getPageCount());
        this.document = document;
        this.keepOpen = keepOpen;
    }

    /** The page is in the issue and its PDF can draw it. */
    public boolean canDraw(int page) {
        return contains(page) && getDocument(page) != null;
    }

    /** The PDF that draws the page, or null when the files can't be read or lack the page. */
    public synchronized PdfDocument getDocument(int page) {
        if (pdf == null || !keepOpen) {
            try {
                pdf = new PdfDocument(document.getLayoutFile());
            } catch (IOException e) {
                return null;
            }
        }
        return page <= pdf.getPageCount() ? pdf : null;
    }
}
