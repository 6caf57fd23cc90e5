/*
 * Builds and sends a purchase-bundle XML request for a product, optionally naming a main title cid
 * with its issue date, and fills a PurchaseStatus from the response fields. When the status text
 * contains "OK:", it posts a BundlePurchasedEvent on the shared RxBus. The status is returned
 * whatever its text, so callers decide success from it.
 */
package app.orders;

import android.text.TextUtils;
import android.util.Pair;

import com.evsanor.pressreader.android.core.Service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import com.evsanor.pressreader.android.events.RxBus;
import app.orders.events.BundlePurchasedEvent;
import app.orders.model.purchase.MultiTitlePurchaseStatus;
import app.orders.model.purchase.PurchaseStatus;
import app.orders.model.purchase.SingleTitlePurchaseStatus;
import app.orders.net.ServiceRequest;
import app.util.date.DateFormats;
import unnamed.PurchaseStatusFieldListener;

/**
 * Purchase a bundle.
 */
public final class PurchaseBundleTask<V> implements Callable {

    /**
     * Issue date for mainCid; when it is null, the cid element is sent without an issue-date
     * attribute.
     */
    public final Date issueDate;
    /**
     * When this is null, no cid element is sent and a single-title status is used.
     */
    public final String mainCid;
    public final int productId;
    public final PurchasePresenter presenter;

    public PurchaseBundleTask(PurchasePresenter purchasePresenter, int i, String str, Date date) {
        this.presenter = purchasePresenter;
        this.productId = i;
        this.mainCid = str;
        this.issueDate = date;
    }

    @Override
    public Object call() throws Exception {
        Service service = this.presenter.service;
        int i = this.productId;
        String s = this.mainCid;
        Date t = this.issueDate;


        // The pair exists only when a main cid is given, and it decides the multi-title path
        // below.
        Pair<String, Date> pair = s != null ? new Pair(s, t) : null;

        ServiceRequest request = new ServiceRequest("purchase-bundle", false, false);
        StringBuilder xml = new StringBuilder();
        xml.append("<product-id>");
        xml.append(i);
        xml.append("</product-id>");
        // Index 1, passed to the full-price listener below.
        int i2 = 1;
        xml.append("<confirmed>");
        // The request is always sent as confirmed.
        xml.append(1);
        xml.append("</confirmed>");
        SimpleDateFormat defaultFormat = DateFormats.defaultFormat;
        if (!TextUtils.isEmpty(null)) {
           xml.append("<promocode>");
           xml.append((String) null);
           xml.append("</promocode>");
       }
        boolean multiTitle = pair != null;
        if (multiTitle) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (Object pair2 : java.util.Collections.singletonList(pair)) {
               String cid = (String) ((Pair) pair2).first;
               Date issueDate = (Date) ((Pair) pair2).second;
               // The only cid in the list is mainCid itself, so it is marked main-title='1'.
               // Example: cid "abc" with a date gives a cid element carrying main-title='1' and
               // issue-date in yyyy-MM-dd form, wrapping the text abc.
               String mainFlag = (s != null && s.equals(cid)) ? "main-title='1'" : "";
               String elementStart = "<cid " + mainFlag;
                if (issueDate != null) {
                    xml.append(elementStart).append(" issue-date=\"").append(simpleDateFormat.format(issueDate)).append("\">").append(cid).append("</cid>");
                } else {
                    xml.append(elementStart).append(">").append(cid).append("</cid>");
                }
            }
        }
        // A multi-title status is used when a cid was given, a single-title status otherwise; both
        // get the same five response fields.
        PurchaseStatus status = multiTitle ? new MultiTitlePurchaseStatus() : new SingleTitlePurchaseStatus();
        // Each response child element gets a listener with its own index, 0 to 4, and the shared
        // status object. The element's text is handed over when the SAX parser reaches the
        // element's end.
        request.root.getChild("status").setEndTextElementListener(new PurchaseStatusFieldListener(0, status));
        request.root.getChild("full-price").setEndTextElementListener(new PurchaseStatusFieldListener(i2, status));
        request.root.getChild("discount").setEndTextElementListener(new PurchaseStatusFieldListener(2, status));
        request.root.getChild("adjusted-price").setEndTextElementListener(new PurchaseStatusFieldListener(3, status));
        request.root.getChild("price").setEndTextElementListener(new PurchaseStatusFieldListener(4, status));

        String data = xml.toString();
        // Caching is turned off for this request.
        request.cacheEnabled = false;
        // Wraps the XML fragment into the request body for this service.
        request.body = request.buildBody(service, data);
        request.send(service, null, 30000);
        // Only a status containing "OK:" posts the event; any other text is returned without
        // notifying subscribers.
        if (status.getStatus().contains("OK:")) {
            RxBus eventHub = RxBus.instance;
            BundlePurchasedEvent event = new BundlePurchasedEvent(status);
            eventHub.subject.onNext(event);
        }

        return status;
    }
}
