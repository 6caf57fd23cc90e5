/*
 * A mapping step that stores the profile in the order helper's shared state. It passes that same
 * state object on, not a copy.
 */
package app.orders;

import app.orders.net.LibraryProfile;
import io.reactivex.functions.Function;

/** Keeps the account's library profile in the order's state. */
public final class ProfileStateMapper implements Function<LibraryProfile, OrderHelper.OrderState> {
    public final OrderHelper orderHelper;

    public ProfileStateMapper(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    @Override
    public OrderHelper.OrderState apply(LibraryProfile profile) {
        orderHelper.state.externalAccount = profile;
        return orderHelper.state;
    }
}
