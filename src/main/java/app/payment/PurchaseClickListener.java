/*
 * Marks a pending single-issue purchase as type 1, then opens the billing dialog at once when
 * launchPurchaseFlow() returns true. Otherwise ServiceLoadedListener can resume it after a
 * sign-in.
 */
package app.payment;

import android.view.View;

/** Buys the single issue, after a sign-in if needed. */
public final class PurchaseClickListener implements View.OnClickListener {
    private final PaymentOptionsFragment fragment;

    public PurchaseClickListener(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.pendingPurchaseType = 1;
        if (fragment.launchPurchaseFlow()) {
            fragment.openBillingDialog();
        }
    }
}
