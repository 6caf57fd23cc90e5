/*
 * Adds each Subscription it is given to the selectedSubscriptions of the bundle passed at
 * construction; it keeps no other state.
 */
package app.payment;

import com.evsanor.pressreader.android.registration.Subscription;

import io.reactivex.functions.Consumer;

/** Adds each plan it gets to the bundle's selected (featured) plans. */
public final class SelectedSubscriptionCollector implements Consumer<Subscription> {
    private final PaymentOptionsFragment.ProductBundle bundle;

    public SelectedSubscriptionCollector(PaymentOptionsFragment.ProductBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void accept(Subscription subscription) {
        bundle.selectedSubscriptions.add(subscription);
    }
}
