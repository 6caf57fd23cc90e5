/*
 * Reads the service from the order helper's state. With no service it returns an empty value at
 * once. Otherwise it refreshes the catalog, then fetches the account info.
 */
package app.orders;

import com.evsanor.pressreader.android.core.Service;

import java.util.concurrent.Callable;

import app.account.api.AccountApi;

/**
 * Loads the library of the order's account (its titles and whether it may read them) and the
 * account's status. The status is empty when there is no account or the server can't be reached.
 */
public final class LoadIssuesCallable implements Callable<OptionalValue<AccountInfo>> {
    public final OrderHelper orderHelper;

    public LoadIssuesCallable(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    @Override
    public OptionalValue<AccountInfo> call() {
        Service service = orderHelper.state.service;
        if (service == null) {
            return OptionalValue.of(null);
        }
        try {
            // Callers that lock the shared catalog service this way never refresh through it at
            // the same time.
            synchronized (orderHelper.catalogService) {
                orderHelper.catalogService.refresh(service, false);
            }
        } catch (Exception e) {
            // A failed refresh returns an empty value before any account info is fetched.
            return OptionalValue.of(null);
        }
        return OptionalValue.of(AccountApi.getAccountInfo(service));
    }
}
