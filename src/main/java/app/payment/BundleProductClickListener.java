/*
 * On a tap, records the bundle and pending purchase type 3 on the fragment, then asks for the
 * purchase flow. The bundle purchase opens at once only when launchPurchaseFlow() returns true.
 */
package app.payment;

import android.view.View;

import com.evsanor.pressreader.android.core.purchase.BundleProduct;

/** Buys the bundle, after a sign-in if needed. */
public final class BundleProductClickListener implements View.OnClickListener {
    private final PaymentOptionsFragment fragment;
    private final BundleProduct product;

    public BundleProductClickListener(PaymentOptionsFragment fragment, BundleProduct product) {
        this.fragment = fragment;
        this.product = product;
    }

    @Override
    public void onClick(View view) {
        // Both are set before the flow starts, so ServiceLoadedListener can resume with this
        // bundle after a sign-in.
        fragment.selectedBundleProduct = product;
        fragment.pendingPurchaseType = 3;
        if (fragment.launchPurchaseFlow()) {
            fragment.openBundlePurchase();
        }
    }
}
