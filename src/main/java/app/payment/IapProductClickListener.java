/*
 * On a tap, starts the store purchase of this product through the fragment's billing helper. This
 * happens only when launchPurchaseFlow() returns true, and no pending purchase type is set here.
 */
package app.payment;

import android.view.View;

import com.evsanor.pressreader.android.iap.IapProduct;

/** Buys the product through the app store, for a signed-in account. */
public final class IapProductClickListener implements View.OnClickListener {
    private final PaymentOptionsFragment fragment;
    private final IapProduct product;

    public IapProductClickListener(PaymentOptionsFragment fragment, IapProduct product) {
        this.fragment = fragment;
        this.product = product;
    }

    @Override
    public void onClick(View view) {
        if (fragment.launchPurchaseFlow()) {
            fragment.billingHelper.purchase(product);
        }
    }
}
