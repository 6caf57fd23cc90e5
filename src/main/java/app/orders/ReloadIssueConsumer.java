/*
 * Passes each reloaded get-issues reply to the order helper's shared response handling, with null
 * as the second argument.
 */
package app.orders;

import com.evsanor.pressreader.android.core.GetIssuesResponse;

import io.reactivex.functions.Consumer;

/** Routes the reply of a reloaded get-issues. */
public final class ReloadIssueConsumer implements Consumer<GetIssuesResponse> {
    public final OrderHelper orderHelper;

    public ReloadIssueConsumer(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    @Override
    public void accept(GetIssuesResponse response) {
        orderHelper.handleResponse(response, null);
    }
}
