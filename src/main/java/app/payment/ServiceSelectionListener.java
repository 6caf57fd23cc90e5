/*
 * Takes the position tapped in the chooser, finds the service at that index in the list given at
 * construction, and loads the fragment's products for it.
 */
package app.payment;

import android.content.DialogInterface;

import com.evsanor.pressreader.android.core.Service;

import java.util.List;

/** The account picked in the chooser loads for the payment. */
public final class ServiceSelectionListener implements DialogInterface.OnClickListener {
    private final PaymentOptionsFragment fragment;
    private final List<Service> services;

    public ServiceSelectionListener(PaymentOptionsFragment fragment, List<Service> services) {
        this.fragment = fragment;
        this.services = services;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list must be in the same order as the chooser's items, or the wrong service loads.
        fragment.loadProducts(services.get(which));
    }
}
