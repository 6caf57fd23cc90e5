/*
 * Describes a title for the order screen and answers whether its issue can be read aloud, by
 * looking the issue up in the catalog.
 */
package app.orders.data;

import com.evsanor.pressreader.android.di.ServiceLocator;

import java.util.Date;

import app.orders.document.Document;

/**
 * A newspaper title, by its cid. The order screen also keeps on it the issue's date and the size of
 * its pages (a portrait 3:4 page until an issue's layout tells).
 */
public class Newspaper {
    public final String cid;
    public Date issueDate;
    public int width = 600;
    public int height = 800;

    public Newspaper(String cid) {
        this.cid = cid;
    }

    /** The radio reads the issue aloud from its text on the device: the build offers it and the issue is downloaded. */
    public boolean isRadioSupported() {
        // Matches cid and issueDate exactly, so a null issueDate never finds a document and the
        // radio stays unsupported.
        Document document = ServiceLocator.instance.getCatalogService().findDocument(cid, issueDate);
        return ServiceLocator.instance.getAppSettings().featureFlags.isRadioSupported() && document != null && document.isDownloaded();
    }
}
