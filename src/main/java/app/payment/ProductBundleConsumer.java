/*
 * Stores the loaded bundle on the fragment, switches the fragment to its products view, and then
 * fills that view from the bundle, in that order.
 */
package app.payment;

import io.reactivex.functions.Consumer;

/** Shows the loaded products on the payment options. */
public final class ProductBundleConsumer implements Consumer<PaymentOptionsFragment.ProductBundle> {
    private final PaymentOptionsFragment fragment;

    public ProductBundleConsumer(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(PaymentOptionsFragment.ProductBundle bundle) {
        fragment.productBundle = bundle;
        fragment.showProductsContent();
        fragment.populateProducts(bundle);
    }
}
