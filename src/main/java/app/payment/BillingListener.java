/*
 * Passes each purchase that the store's billing helper reports to the payment fragment, which
 * orders the issue and opens it.
 */
package app.payment;

import com.android.billingclient.api.Purchase;

import app.news.android.core.billing.BillingHelper;

/** A purchase that the store made orders the issue and opens it. */
public final class BillingListener implements BillingHelper.Listener {
    private final PaymentOptionsFragment fragment;

    public BillingListener(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPurchase(Purchase purchase) {
        fragment.orderAndOpenNewspaper(purchase);
    }
}
