/*
 * Opens the purchase of the plan chosen on the payment fragment when the user confirms the payment
 * dialog. Every argument is read from the fragment at confirm time, so selectedSubscription,
 * billingInfo and issuesResponse must already be set there, as SubscriptionClickListener does for
 * the plan.
 */
package app.payment;

import com.evsanor.pressreader.android.di.ServiceLocator;

import app.news.android.core.dialogs.PaymentDialogHolder;

/** The trial is taken: the selected plan's purchase opens as a trial. */
public final class SubscriptionDialogListener implements PaymentDialogHolder.Listener {
    private final PaymentOptionsFragment fragment;

    public SubscriptionDialogListener(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        ServiceLocator.instance.getNavigator().showSubscriptionPurchase(fragment.getDialogRouter(), fragment.selectedSubscription,
                fragment.billingInfo, fragment.issuesResponse.service, true, 2000);
    }
}
