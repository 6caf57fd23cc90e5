/*
 * Combines three results into a ProductBundle for the payment fragment: the catalog icons, the
 * account's payment-info JSON and the store's products. Plans become Subscription objects that go
 * into the returned bundle. Bundles, store products and billing info are written straight onto the
 * fragment as a side effect of apply.
 */
package app.payment;

import android.util.SparseArray;

import com.evsanor.pressreader.android.core.purchase.BundleProduct;
import com.evsanor.pressreader.android.iap.IapProduct;
import com.evsanor.pressreader.android.registration.BillingInfoUiData;
import com.evsanor.pressreader.android.registration.Subscription;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.news.android.core.catalog.ProductIcon;
import io.reactivex.functions.Function3;

/**
 * Makes the payment options' products from the catalog's icons, the account's payment info (its
 * plans, the bundles and its billing info) and the store's products; the bundles, the store's
 * products and the billing info go to the fragment.
 */
public final class ProductBundleCombiner implements Function3<SparseArray<ProductIcon>, JSONObject, List<IapProduct>, PaymentOptionsFragment.ProductBundle> {
    private final PaymentOptionsFragment fragment;

    public ProductBundleCombiner(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public PaymentOptionsFragment.ProductBundle apply(SparseArray<ProductIcon> icons, JSONObject info, List<IapProduct> iapProducts) throws Exception {
        ArrayList<Subscription> plans = new ArrayList<>();
        // getJSONArray throws a JSONException when "plans" is missing or is not an array. The same
        // holds below for "bundles" and "billing", so every info object must carry all three, and
        // apply declares the throw.
        JSONArray array = info.getJSONArray("plans");
        // An empty array gives an empty list, not an error.
        for (int i = 0; i < array.length(); i++) {
            plans.add(new Subscription(array.getJSONObject(i)));
        }
        List<BundleProduct> bundles = new ArrayList<>();
        array = info.getJSONArray("bundles");
        for (int i = 0; i < array.length(); i++) {
            bundles.add(new BundleProduct(array.getJSONObject(i)));
        }
        JSONObject billing = info.getJSONObject("billing");
        // Both "balance" and "description" must be present; org.json's getDouble also accepts a
        // numeric string.
        fragment.billingInfo = new BillingInfoUiData(billing.getDouble("balance"), billing.getString("description"));
        // These fields are replaced, not merged, on each call.
        fragment.issuesResponse.bundleProducts = bundles;
        fragment.issuesResponse.iapProducts = iapProducts;
        // ProductBundle is an inner class bound to the fragment, hence fragment.new.
        return fragment.new ProductBundle(plans, icons);
    }
}
