/*
 * Fetches issue info for the order state's cid and issue date, returning null when no issue date
 * is set. When the server result is "0", it refreshes the catalog and then polls for up to five
 * seconds until the matching document is downloaded. For any other result it adds the newspaper
 * title to the response values.
 */
package app.orders;

import com.evsanor.pressreader.android.core.GetIssuesResponse;
import com.evsanor.pressreader.android.core.Service;

import java.util.concurrent.Callable;

import app.account.api.AccountApi;
import app.orders.catalog.CatalogService;
import app.orders.document.Document;
import app.orders.model.Newspaper;

public final class IssueFetchTask implements Callable {
    public final OrderHelper orderHelper;

    public IssueFetchTask(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    @Override
    public final Object call() throws Exception {
        GetIssuesResponse response;
        OrderHelper.OrderState state = this.orderHelper.state;
        if (state.issueDate == null) {
            response = null;
        } else {
            response = AccountApi.getIssues(state.cid, state.issueDate.date, state.includeSupplements, state.service, this.orderHelper.dataStore, state.skipQueue);
            OrderHelper orderHelper = this.orderHelper;
            // The helper's processing value is copied onto the response, so callers read it from
            // the returned object.
            response.processing = orderHelper.processing;
            // A result of "0" takes the refresh-and-wait path; any other value, including a
            // missing one, takes the title path.
            if ("0".equals(response.values.get("result"))) {
                CatalogService catalogService = this.orderHelper.catalogService;
                Service service = this.orderHelper.state.service;
                // The refresh holds the catalog service lock, so it does not overlap other code
                // synchronized on the same object.
                synchronized (catalogService) {
                   catalogService.refresh(service, false);
                }
                long j = 5000;
                Document document = this.orderHelper.catalogService.findDocument(this.orderHelper.state.cid, this.orderHelper.state.issueDate.date);
                if (document != null) {
                   document.downloadPaused = false;
                   document.downloadFailed = false;
                }
                // Wait up to five seconds for the document to become available
                while (true) {
                    // Stops on interrupt, on a missing document, once the download is finished, or
                    // when the budget runs out. Example: 5000 ms spent in 250 ms steps allows at
                    // most 20 sleeps.
                    if (Thread.currentThread().isInterrupted() || document == null || document.isDownloaded() || j <= 0) {
                        break;
                    }
                    // An InterruptedException from sleep leaves call, which declares Exception.
                    Thread.sleep(250L);
                    j -= 250;
                }
            } else {
               Newspaper newspaper = this.orderHelper.databaseHelper.getNewspaper(this.orderHelper.state.service, this.orderHelper.state.cid);
               // Falls back to an empty string when the newspaper is not found, so the key is set
               // on this path either way.
               response.values.put("issue-title", newspaper != null ? newspaper.title : "");
            }
        }
        return response;
    }
}
