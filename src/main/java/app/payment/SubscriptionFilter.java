/*
 * Keeps only plans that have a trial period. The single shared INSTANCE serves every caller
 * because the test holds no state.
 */
package app.payment;

import com.evsanor.pressreader.android.registration.Subscription;

import io.reactivex.functions.Predicate;

/** The plans that a press-display service features: those with a free trial. */
public final class SubscriptionFilter implements Predicate<Subscription> {
    public static final SubscriptionFilter INSTANCE = new SubscriptionFilter();

    @Override
    public boolean test(Subscription subscription) {
        return subscription.trialPeriod != null;
    }
}
