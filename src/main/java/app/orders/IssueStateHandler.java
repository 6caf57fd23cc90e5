/*
 * Consumer for IssueTarget updates. Holding the helper's lock, it switches the selection view to
 * the target's service when that differs from the current issue's service. It ends loading
 * successfully when the target is the current issue.
 */
package app.orders;

import app.news.android.base.display.view.ServiceSelectionView;
import io.reactivex.functions.Consumer;

public final class IssueStateHandler implements Consumer {
    public final OrderHelper orderHelper;

    public IssueStateHandler(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    public final void accept(Object obj) {
        OrderHelper.IssueTarget target = (OrderHelper.IssueTarget) obj;
        synchronized (orderHelper) {
            // Skipped when no service listener is set; the listener is assumed to be a
            // ServiceSelectionView.
            if (!(orderHelper.serviceListener == null || target.service.equals(orderHelper.currentIssue.service))) {
                ((ServiceSelectionView) orderHelper.serviceListener).owner.selectedService = target.service;
            }
            if (orderHelper.currentIssue.issueId.equals(target.issueId)) {
                orderHelper.finishLoading(true);
            }
        }
    }
}
