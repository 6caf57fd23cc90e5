/*
 * Consumer that ignores its item and refreshes the ServiceManager only when the user state holds
 * at least one subscription; with an empty array, nothing happens.
 */
package app.orders;

import io.reactivex.functions.Consumer;

public final class SubscriptionCheckListener implements Consumer {
    public final ServiceManager owner;

    public SubscriptionCheckListener(ServiceManager serviceManager) {
        this.owner = serviceManager;
    }

    public final void accept(Object obj) {
        ServiceManager serviceManager = this.owner;
        if (serviceManager.userState.subscriptions.get().length != 0) {
            serviceManager.refresh();
        }
    }
}
