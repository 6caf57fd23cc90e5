/*
 * Handles a tap on the featured plan by storing the plan and a pending purchase type on the
 * payment fragment, then asking the fragment to launch its purchase flow. The subscription flow
 * starts at once only when launchPurchaseFlow returns true; otherwise the stored choice stays on
 * the fragment.
 */
package app.payment;

import android.view.View;

import com.evsanor.pressreader.android.registration.Subscription;

/** Subscribes to the featured plan, after a sign-in if needed. */
public final class SubscriptionClickListener implements View.OnClickListener {
    private final PaymentOptionsFragment fragment;
    private final Subscription subscription;

    public SubscriptionClickListener(PaymentOptionsFragment fragment, Subscription subscription) {
        this.fragment = fragment;
        this.subscription = subscription;
    }

    @Override
    public void onClick(View view) {
        fragment.selectedSubscription = subscription;
        fragment.pendingPurchaseType = 2;
        if (fragment.launchPurchaseFlow()) {
            fragment.startSubscriptionFlow();
        }
    }
}
