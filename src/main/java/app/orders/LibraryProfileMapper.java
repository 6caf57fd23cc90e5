/*
 * Rx mapping step that stores the account info from an OptionalValue into the order state and
 * returns a Single of that state. If the service is null, disabled or offline, it returns the
 * state directly. Otherwise it requests the library profile and maps the result onto the state
 * through ProfileStateMapper.
 */
package app.orders;

import com.evsanor.pressreader.android.core.Service;

import app.orders.net.ExternalSystemsQuery;
import app.orders.net.LibraryProfile;
import app.orders.net.ProfileMapper;

public final class LibraryProfileMapper implements io.reactivex.functions.Function {
    public final OrderHelper orderHelper;

    public LibraryProfileMapper(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    @Override
    public final Object apply(Object obj) {
        AccountInfo issueInfo = ((OptionalValue<AccountInfo>) obj).value;
        orderHelper.state.issueInfo = issueInfo;
        Service service = orderHelper.state.service;
        if (service == null || !service.enabled || service.getOffline()) {
            // No network request happens on this path; the state is emitted with only issueInfo
            // updated.
            return io.reactivex.Single.just(orderHelper.state);
        }
        // Falls back to an empty profile if the profile request fails
        ExternalSystemsQuery query = new ExternalSystemsQuery(service, "user/library/profile");
        query.authenticated = true;
        return query.execute().map(ProfileMapper.INSTANCE).onErrorReturnItem(new LibraryProfile()).map(new ProfileStateMapper(orderHelper));
    }
}
